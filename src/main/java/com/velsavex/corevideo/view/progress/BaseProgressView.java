/*
 * Base custom view for progress bars: it stores an integer progress, caches its own size on each
 * resize, and gives subclasses a Paint for drawing. Setting progress redraws the view.
 */
package com.velsavex.corevideo.view.progress;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BaseProgressView extends View {

    protected int viewWidth;
    protected int viewHeight;
    /**
     * The scale is up to the subclass; RangeProgressBar treats it as a percentage from 0 to 100.
     */
    protected int progress;

    protected Paint paint;

    public int getProgress() {
        return progress;
    }

    public BaseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Opaque yellow, in ARGB form.
        paint.setColor(0xffffff00);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for subclasses' onDraw; both stay 0 until the first layout, so earlier draws
        // cover nothing.
        viewWidth = w;
        viewHeight = h;
    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }
}
