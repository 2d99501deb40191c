/*
 * Animator callback that dispatches id 206 with the overlay id fixed when the entry was clicked,
 * once the menu animation has ended.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PhotoBgColorListener extends AnimatorListenerAdapter {
    final PhotoPartHelper helper;
    final int overlayId;

    PhotoBgColorListener(PhotoPartHelper helper, int overlayId) {
        this.helper = helper;
        this.overlayId = overlayId;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        helper.dispatch(206, overlayId);
    }
}
