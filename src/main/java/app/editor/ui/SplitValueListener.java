/*
 * When an animation ends, it gives the owner the surface view's getSplitV value. It passes this
 * with code 4 and the common value label.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.velsavex.squarevideo.R;

class SplitValueListener extends AnimatorListenerAdapter {

    final EditorScreen owner;

    SplitValueListener(EditorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.applySplitValue(4, R.string.editor_common_value, owner.surfaceView.getSplitV());
    }
}
