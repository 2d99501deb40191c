/*
 * Once the adjust menu finishes its exit animation, shows the value bar for id 601, seeded with
 * the surface view's current split value.
 */
package app.editor.shape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.velsavex.squarevideo.R;

class AdjustAnimEndListener extends AnimatorListenerAdapter {

    final AdjustMenuController menu;

    AdjustAnimEndListener(AdjustMenuController menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        menu.showValueBar(601, R.string.editor_common_value, menu.surfaceView.getSplitV());
    }
}
