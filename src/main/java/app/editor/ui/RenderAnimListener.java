/*
 * Calls the owner's onRenderEnd once the attached animation finishes.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RenderAnimListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    RenderAnimListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.onRenderEnd();
    }
}
