/*
 * When the menu's exit animation ends, opens the value bar for item id 601, starting from the
 * surface view's current split value.
 */
package app.editor.blur;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.velsavex.squarevideo.R;

class BlurAnimEndListener extends AnimatorListenerAdapter {

    final BlurMenuController menu;

    BlurAnimEndListener(BlurMenuController menu) {
        this.menu = menu;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        menu.showValueBar(601, R.string.editor_common_value, menu.surfaceView.getSplitV());
    }
}
