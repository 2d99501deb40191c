/*
 * Re-rolls and reapplies the owner's selections through resetOperations when an animation ends.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ResetAnimListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    ResetAnimListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.resetOperations();
    }
}
