/*
 * Animator callback that calls the helper's openCamera once the menu animation has ended, for the
 * camera menu entry.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class OpenCameraListener extends AnimatorListenerAdapter {
    final BasePartHelper helper;

    OpenCameraListener(BasePartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        helper.openCamera();
    }
}
