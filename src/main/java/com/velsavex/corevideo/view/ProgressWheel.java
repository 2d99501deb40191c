/*
 * Each frame draws a grey full circle, then a coloured arc, then the text centred in the circle.
 * startSpinning makes onDraw advance the arc and post the next frame itself, so the animation runs
 * until stopSpinning. After that, setProgress sets the arc's sweep. The setters only store a value
 * and invalidate.
 */
package com.velsavex.corevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velsavex.squarevideo.R;

/**
 * A ring with a text in its middle. While spinning, a quarter arc goes round it; otherwise the
 * arc covers the progress, in degrees from 0 to 360, clockwise from the top.
 */
public class ProgressWheel extends View {

    /**
     * SPIN_STEP degrees per frame makes one full turn every 60 frames.
     */
    private static final int SPIN_LENGTH = 90;
    private static final int SPIN_STEP = 6;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private int spinAngle;
    private int progress;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0xFFCFD8DC);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(getResources().getColor(R.color.colorAccent));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF212121);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Shrinking by the stroke keeps its outer half inside the view. With w 200, h 160 and
        // stroke 24, side is 136 and the bounds are 32, 12, 168, 148.
        float side = Math.min(w, h) - rimPaint.getStrokeWidth();
        bounds.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            // Canvas angles run clockwise from three o'clock, so -90 starts the arc at the top.
            canvas.drawArc(bounds, spinAngle - 90, SPIN_LENGTH, false, barPaint);
            spinAngle = (spinAngle + SPIN_STEP) % 360;
            // Each frame posts the next, so no frames are posted once spinning is false.
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the text's middle sits on the centre.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
