/*
 * Keeps the grid's enabled state in step with one child's move animation. Start sets
 * moveAnimationRunning and calls updateEnableState; end clears the flag, calls it again, then
 * passes the moved child to reset.
 */
package com.velsavex.corevideo.view.reorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ItemMoveAnimatorListener extends AnimatorListenerAdapter {

    final DynamicGridView gridView;

    final View childView;

    ItemMoveAnimatorListener(final DynamicGridView gridView, final View childView) {
        this.gridView = gridView;
        this.childView = childView;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        this.gridView.moveAnimationRunning = false;
        this.gridView.updateEnableState();
        this.gridView.reset(this.childView);
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        this.gridView.moveAnimationRunning = true;
        this.gridView.updateEnableState();
    }
}
