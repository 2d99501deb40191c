/*
 * Same flag pattern for state animations: stateAnimationRunning is true from start to end, and
 * every change is followed by updateEnableState so the grid picks it up.
 */
package com.velsavex.corevideo.view.reorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ItemStateAnimatorListener extends AnimatorListenerAdapter {

    final DynamicGridView gridView;

    ItemStateAnimatorListener(final DynamicGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        this.gridView.stateAnimationRunning = false;
        this.gridView.updateEnableState();
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        this.gridView.stateAnimationRunning = true;
        this.gridView.updateEnableState();
    }
}
