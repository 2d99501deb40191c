package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.blend.source.CropOverlay;

class TiltBgColorListener extends AnimatorListenerAdapter {
    final TiltPartHelper helper;

    TiltBgColorListener(TiltPartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        // The id is read when the animation ends, so selectedOverlay must still be a CropOverlay
        // then.
        int overlayId = ((CropOverlay) helper.selectedOverlay).getOverlayId();
        helper.dispatch(206, overlayId);
    }
}
