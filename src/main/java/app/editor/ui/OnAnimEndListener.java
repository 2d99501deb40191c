/*
 * Passes the end of an animation on to the owner's onAnimEnd.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class OnAnimEndListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    OnAnimEndListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.onAnimEnd();
    }
}
