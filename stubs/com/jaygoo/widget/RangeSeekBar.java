/*
 * Stand-in for Jaygoo's RangeSeekBar (not served by any registry here): a two-thumb range bar. It
 * draws a track, the selected range and a thumb at each end of it; a touch takes the nearer thumb
 * and drags it, keeping both values within min and max and at least minInterval apart. Each change
 * is reported to the OnRangeChangedListener, as from the user when it comes from a drag.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private OnRangeChangedListener listener;
    private float min = 0f;
    private float max = 100f;
    private float minInterval;
    private float leftValue = 0f;
    private float rightValue = 100f;
    private Boolean draggingLeft;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(0xFF2196F3);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max) {
        setRange(min, max, 0f);
    }

    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        setValue(leftValue, rightValue);
    }

    public void setValue(float leftValue, float rightValue) {
        float left = clamp(leftValue, min, max - minInterval);
        change(left, clamp(rightValue, left + minInterval, max), false);
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private void change(float left, float right, boolean isFromUser) {
        leftValue = left;
        rightValue = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, isFromUser);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    private float toX(float value) {
        return trackStart() + (max > min ? (value - min) / (max - min) : 0f) * trackWidth();
    }

    private float toValue(float x) {
        return min + (x - trackStart()) / Math.max(1f, trackWidth()) * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = toX(leftValue);
        float right = toX(rightValue);
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, trackPaint);
        canvas.drawLine(left, y, right, y, rangePaint);
        for (float x : new float[]{left, right}) {
            boolean dragged = draggingLeft != null && draggingLeft == (x == left);
            canvas.drawCircle(x, y, thumbRadius, dragged ? rangePaint : thumbPaint);
            canvas.drawCircle(x, y, thumbRadius / 3, rangePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(value - leftValue) <= Math.abs(value - rightValue);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    change(clamp(value, min, rightValue - minInterval), rightValue, true);
                } else {
                    change(leftValue, clamp(value, leftValue + minInterval, max), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean isLeft = draggingLeft;
                draggingLeft = null;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this, isLeft);
                }
                return true;
            default:
                return true;
        }
    }
}
