/*
 * Animator callback that opens the tilt editor after the menu animation ends, but only if a cell
 * is still selected then.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class OpenTiltListener extends AnimatorListenerAdapter {
    final BasePartHelper helper;

    OpenTiltListener(BasePartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        if (helper.selectedOverlay != null) helper.openTiltEditor();
    }
}
