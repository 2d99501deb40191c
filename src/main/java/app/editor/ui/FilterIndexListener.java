/*
 * Moves the owning screen to the full effect list when an animation ends. It points the index at
 * the current effect and moves to stage 1.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FilterIndexListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    FilterIndexListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.currentList = owner.allFilters;
        // This uses allFilters, so hidden effects and shapes are included too.
        owner.currentIndex = owner.currentList.indexOf(owner.selectedFilter);
        owner.updateStage(1);
    }
}
