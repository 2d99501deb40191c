package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class OnAnimEndQListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    OnAnimEndQListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Forwards the end of the secondary animation to the owner.
        owner.onSecondaryAnimEnd();
    }
}
