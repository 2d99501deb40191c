/*
 * When an animation ends, this resets the background of both strip panels to full opacity.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AlphaResetListener extends AnimatorListenerAdapter {
    final ThumbnailStrip strip;
    AlphaResetListener(ThumbnailStrip s) { this.strip = s; }
    @Override
    public void onAnimationEnd(Animator animation) {
        // Alpha 255 is the top of the 0–255 drawable range, which is fully opaque.
        strip.topPanel.getBackground().setAlpha(255);
        strip.bottomPanel.getBackground().setAlpha(255);
    }
}
