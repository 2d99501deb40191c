/*
 * Moves the owning screen to the texture options when an animation ends. It points the index at
 * the current texture and moves to stage 2.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AssetIndexListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    AssetIndexListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.currentList = owner.assetFilters;
        // indexOf gives -1 when the selected texture is null or not listed.
        owner.currentIndex = owner.currentList.indexOf(owner.selectedAsset);
        owner.updateStage(2);
    }
}
