/*
 * Adapts an animator listener so that the end of any animation it is added to calls the owner's
 * onSecondaryAnimEnd; the other animator callbacks do nothing.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class OnSecondaryAnimEndListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    OnSecondaryAnimEndListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Forwards the end of the secondary animation to the owner.
        owner.onSecondaryAnimEnd();
    }
}
