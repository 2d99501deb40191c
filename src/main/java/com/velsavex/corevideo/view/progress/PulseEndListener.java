/*
 * Animator listener that loops the end-point pulse: when a run of the layout's AnimatorSet ends,
 * it starts the same set again.
 */
package com.velsavex.corevideo.view.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class PulseEndListener extends AnimatorListenerAdapter {

    final VideoProgressLayout layout;
    final View view;

    PulseEndListener(VideoProgressLayout layout, View view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.clearAnimation();
        // Reads the field at the time the run ends, so it restarts whatever set the layout holds
        // then.
        layout.animatorSet.start();
    }
}
