/*
 * A ProgressBar that draws thin vertical marks on top of its normal drawing, each at a fraction of
 * the bar's width inside the padding. Marks are kept in the order they were added, so
 * removeLastMark undoes the latest addMark. Mark color and width can be changed, and their
 * defaults are set once inflation finishes.
 */
package com.velsavex.corevideo.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.LinkedList;
import java.util.List;

public class SegProgressBar extends ProgressBar {

    private int markColor;
    private int markWidth;
    /**
     * Each value is a fraction from 0 to 1 of the width inside the padding.
     */
    private List<Float> marks = new LinkedList<>();
    private Paint markPaint = new Paint();

    public void addMark(float rate){
        marks.add(rate);
        invalidate();
    }

    public void removeLastMark(){
        // On an empty list nothing is removed and the view is not redrawn.
        if(marks.size()>0) {
            marks.remove(marks.size() - 1);
            invalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int drawableStart = getPaddingLeft();
        int drawableEnd = getWidth() - getPaddingRight();
        int drawableTop = getPaddingTop();
        int drawableBottom = getHeight() - getPaddingBottom();
        int markX;
        // Each mark is a fraction of the drawable width
        for(Float mark : marks){
            // For example, padding of 10 on each side, width 210 and mark 0.5 give 10 + 190 * 0.5
            // = 105.
            markX = (int) (drawableStart + (drawableEnd-drawableStart) * mark);
            // Integer halving centers the mark; an odd width such as 5 gives 2 on each side, so 4
            // px are drawn.
            canvas.drawRect(markX-markWidth/2, drawableTop, markX+markWidth/2 , drawableBottom, markPaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These defaults are set only when the bar is inflated from XML; a bar built in code keeps
        // width 0 until setMarkWidth is called.
        markColor = Color.WHITE;
        // Two density-independent pixels, for example 6 px at density 3.
        markWidth = (int) (getResources().getDisplayMetrics().density * 2);
        markPaint.setColor(markColor);
        markPaint.setStyle(Paint.Style.FILL);
    }

    public void setMarkColor(int color){
        markColor = color;
        markPaint.setColor(markColor);
    }

    public void setMarkWidth(int width){
        // Unlike the mark setters, this does not redraw; the new width shows on the next draw.
        markWidth = width;
    }

    public void clearMarks(){
        marks.clear();
        invalidate();
    }

    public SegProgressBar(Context context) {
        super(context);
    }

    public SegProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
