/*
 * Draws a bar with a selected range and a played part, all as percentages of the view width. Areas
 * outside the range are green, the range itself is gray, and the part from the range start up to
 * the progress is drawn in the app's primary color.
 */
package com.velsavex.corevideo.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

public class RangeProgressBar extends BaseProgressView {

    private int rangeStart;
    private int rangeEnd;
    private int rangeColor;

    public RangeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangeColor = context.getResources().getColor(R.color.colorPrimary);
        // With start 0 and end 100, the range covers the full width by default.
        rangeEnd = 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Areas outside the selected range
        paint.setColor(Color.GREEN);
        // Percent to pixels, for example start 20 on a 500 px wide view gives a right edge of 100
        // px.
        canvas.drawRect(0, 0, 1f*rangeStart/100*viewWidth, viewHeight, paint);
        canvas.drawRect(1f*rangeEnd/100*viewWidth, 0, viewWidth, viewHeight, paint);

        // Selected range
        paint.setColor(Color.GRAY);
        canvas.drawRect(1f*rangeStart/100*viewWidth, 0, 1f*rangeEnd/100*viewWidth, viewHeight, paint);

        // Played part of the range
        if(progress>rangeStart) {
            paint.setColor(rangeColor);
            canvas.drawRect(1f * rangeStart / 100 * viewWidth, 0, 1f * progress / 100 * viewWidth, viewHeight, paint);
        }
    }

    public void setEnd(int end) {
        Logger.log("RangeProgressBar", "setStartTimeMs() end:"+end);
        rangeEnd = end;
        invalidate();
    }

    public void setStart(int start) {
        Logger.log("RangeProgressBar", "setStartTimeMs() start:"+start);
        // No check keeps start at or below end; either setter can be called in any order.
        rangeStart = start;
        invalidate();
    }
}
