/*
 * Animator callback that sets swapPending on the tilt helper and shows a hint, so the next crop
 * cell tapped is swapped rather than selected.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.velsavex.squarevideo.R;

class TiltSwapHintListener extends AnimatorListenerAdapter {
    final TiltPartHelper helper;

    TiltSwapHintListener(TiltPartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        helper.swapPending = true;
        helper.showHint(helper.activity.getString(R.string.str_select_to_swap));
    }
}
