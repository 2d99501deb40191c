/*
 * Frame layout for recording progress that combines a SegProgressBar, a pulsing end-point marker
 * and a minimum-length marker found among its inflated children. setMax sets the scale, works out
 * pixels per unit from the screen width and starts the pulse. setProgress moves the bar and the
 * end point, and lights up the minimum marker once the end point passes it. The pulse loops
 * through PulseEndListener until the layout is detached.
 */
package com.velsavex.corevideo.view.progress;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsavex.squarevideo.R;

public class VideoProgressLayout extends FrameLayout {

    public SegProgressBar progressBar;
    /**
     * Screen width divided by max, for example 1080 px over 1000 gives 1.08.
     */
    float pixelsPerUnit;
    private View endPointView;
    private View progressMinView;
    private int max;
    /**
     * One-way flag: once set it is never cleared, so the marker keeps its highlight.
     */
    private boolean minReached;
    private int progressMinLeftMargin;

    public void setMax(int max){
        this.max = max;
        progressBar.setMax(max);
        pixelsPerUnit = getResources().getDisplayMetrics().widthPixels * 1f / this.max;
        // Each call builds a fresh AnimatorSet and stores it in animatorSet.
        pulseView(endPointView);
    }

    /**
     * fraction is a share of max. For example, 0.5 with max 1000 gives progress 500 and, at 1.08 px
     * per unit, 540 px.
     */
    public void setProgress(float fraction){
        float progress = fraction * max;
        float translateX = progress * pixelsPerUnit;
        progressBar.setProgress((int) progress);
        // The end point sits 4 px to the right of the progress position.
        endPointView.setTranslationX(translateX+4);

        // Highlight the minimum marker once the progress passes it
        if(!minReached && translateX > progressMinLeftMargin) {
            progressMinView.setBackgroundColor(0xffffd400);
            minReached = true;
        }
    }

    /**
     * Shared with PulseEndListener, which restarts it after each run.
     */
    AnimatorSet animatorSet;

    public VideoProgressLayout(Context context) {
        super(context);
    }
    public VideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public VideoProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(animatorSet!=null) {
            // Listeners are removed before cancel, because cancel ends the set and would otherwise
            // start it again from the end callback.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The other methods use these children, so they need inflation to have finished first.
        progressBar = findViewById(R.id.svideo_progress);
        endPointView = findViewById(R.id.video_end_point);
        progressMinView = findViewById(R.id.svideo_progress_min);
    }

    public void setProgressMinViewLeftMargin(int margin){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressMinView.getLayoutParams();
        // Centers the marker on the given x, for example margin 300 and width 20 give 290.
        lp.leftMargin = margin - lp.width/2;
        progressMinView.setLayoutParams(lp);
        // Stored as the marker's left edge, which setProgress compares with the end point's
        // translation.
        progressMinLeftMargin = lp.leftMargin;
    }

    // Fades the view out and in, restarting after each run
    private void pulseView(final View view) {
        animatorSet = new AnimatorSet();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(300);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(300);
        // The fade-out plays first and then the fade-in, so one run lasts 600 ms.
        animatorSet.play(fadeIn).after(fadeOut);
        animatorSet.addListener(new PulseEndListener(this, view));
        animatorSet.start();
    }
}
