/*
 * Animator callback for the blur entry. It reloads blurBgOps from the GL view; when options exist
 * it puts the gallery entry first unless locked and dispatches id 101, otherwise it fires event
 * 1005.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BlurBgListener extends AnimatorListenerAdapter {
    final BlurBgPartHelper helper;

    BlurBgListener(BlurBgPartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        helper.blurBgOps = helper.glView.getBlurBgOps();
        if (helper.blurBgOps.size() > 0) {
            if (!helper.locked) helper.blurBgOps.add(0, helper.galleryItem);
            helper.dispatch(101, helper.blurBgOps);
        } else {
            helper.fireEvent(1005);
        }
    }
}
