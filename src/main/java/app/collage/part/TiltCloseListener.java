/*
 * Animator callback for menu ids 202 and 203 that fires event 1002 on the tilt helper after the
 * animation.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class TiltCloseListener extends AnimatorListenerAdapter {
    final TiltPartHelper helper;

    TiltCloseListener(TiltPartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        helper.fireEvent(1002);
    }
}
