/*
 * Moves the owning screen to the aspect-ratio options when an animation ends. It points the index
 * at the current ratio and moves to stage 3.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DefaultIndexListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    DefaultIndexListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.currentList = owner.aspectRatios;
        owner.currentIndex = owner.currentList.indexOf(owner.selectedAspectRatio);
        owner.updateStage(3);
    }
}
