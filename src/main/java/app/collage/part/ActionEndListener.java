/*
 * Animator callback that lets the blur-background helper fire event 1005 only after the running
 * animation has ended.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ActionEndListener extends AnimatorListenerAdapter {
    final BlurBgPartHelper helper;

    ActionEndListener(BlurBgPartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        helper.fireEvent(1005);
    }
}
