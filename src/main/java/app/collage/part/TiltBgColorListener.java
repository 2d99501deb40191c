/*
 * Animator callback that dispatches id 206 with the crop cell's overlay id, captured when the
 * entry was clicked, after the menu animation.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class TiltBgColorListener extends AnimatorListenerAdapter {
    final TiltPartHelper helper;
    final int overlayId;

    TiltBgColorListener(TiltPartHelper helper, int overlayId) {
        this.helper = helper;
        this.overlayId = overlayId;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        helper.dispatch(206, overlayId);
    }
}
