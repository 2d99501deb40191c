/*
 * Freehand drawing, stamping and erasing surface that records touches into an offscreen ARGB
 * bitmap and copies that bitmap to the screen in onDraw. init must run once the view has a size,
 * because it creates the bitmap, its canvas and both paints. setBrush then picks the mode, colour,
 * width and stamp image, and reset turns touch handling off. Each touch event draws straight onto
 * the offscreen canvas and then invalidates, so the bitmap that getBitmap returns holds the full
 * picture.
 */
package com.velsavex.corephoto.surface.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.photo.Logger;

import com.crashlytics.android.Crashlytics;

public class DrawingView extends View {

    private Canvas canvas;
    private Bitmap bitmap;
    private Bitmap stampBitmap;
    private Path path;
    private Paint strokePaint;
    private Paint bitmapPaint;

    private PorterDuffXfermode clearMode;
    private PorterDuffXfermode srcOverMode;

    private float lastX, lastY;

    /**
     * Minimum movement in pixels along either axis before a move adds a new curve segment; smaller
     * jitters only redraw the existing path.
     */
    private static final float TOUCH_TOLERANCE = 4f;
    /**
     * A stamp repeats only after the finger travels more than this many pixels along x or y from
     * the last stamp, so a move of exactly 80 does not stamp.
     */
    private static final float STAMP_TOLERANCE = 80f;

    // 1 = draw, 2 = stamp, 3 = erase, -1 = touch disabled
    private int mode;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The mode is stored even before init, but paint settings apply only while strokePaint exists.
     * Erase mode swaps in CLEAR so strokes turn pixels transparent, and every other mode draws
     * over with SRC_OVER. The stamp image is replaced only when mode is 2.
     */
    public void setBrush(int color, int strokeWidth, Bitmap stampBitmap, int mode) {
        Logger.log("DrawingView", Integer.toHexString(color));
        this.mode = mode;
        if (strokePaint != null) {
            if (mode == 3)
                strokePaint.setXfermode(clearMode);
            else
                strokePaint.setXfermode(srcOverMode);

            if (mode == 2)
                this.stampBitmap = stampBitmap;

            strokePaint.setColor(color);

            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Disables touch handling and drops both paints, so init must run again before setBrush has
     * any effect.
     */
    public void reset() {mode = -1;bitmapPaint=null;strokePaint=null;}

    public void init() {
        Logger.log("DrawingView", "init: ");
        if (clearMode == null)
            clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        if (srcOverMode == null)
            srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        // The bitmap is created only once, and this must run after layout, since a zero width or
        // height makes createBitmap throw.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
        }
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    /**
     * Wipes every pixel to transparent with CLEAR, using the canvas that init created.
     */
    public void clear() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            try {
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log("DrawingView", "onSizeChanged() " + w + " " + h + " " + oldw + " " + oldh);
        // Only resizes a bitmap that init already made. The old bitmap is recycled, so drawn
        // content is lost and a Bitmap returned earlier by getBitmap can no longer be drawn.
        if (bitmap != null && w > 0 && h > 0) {
            bitmap.recycle();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means this view receives no further events for that
        // gesture.
        if (mode == -1) return false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == 3 || mode == 1) {
                    path = new Path();
                    path.reset();
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    canvas.drawPath(path, strokePaint);
                } else if (mode == 2) {
                    if(stampBitmap!=null)
                       canvas.drawBitmap(stampBitmap, x, y, strokePaint);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                if (mode == 3 || mode == 1) {
                    if (path != null) {
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                            // Smooths the stroke with a quadratic curve that ends at the midpoint.
                            // From last (10,10) to touch (20,14), the control point is (10,10) and
                            // the curve ends at (15,12).
                            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                            lastX = x;
                            lastY = y;
                        }
                        // Redraws the whole path from its start on each move, even when no segment
                        // was added.
                        canvas.drawPath(path, strokePaint);
                    }
                } else if (mode == 2) {
                    if (stampBitmap != null && (dx > STAMP_TOLERANCE || dy > STAMP_TOLERANCE)) {
                        canvas.drawBitmap(stampBitmap, x, y, strokePaint);
                        lastX = x;
                        lastY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == 3 || mode == 1) {
                    if (path != null) {
                        // Finishes the stroke with a straight line from the final midpoint to the
                        // last accepted point.
                        path.lineTo(lastX, lastY);
                        canvas.drawPath(path, strokePaint);
                    }
                }
                path = null;
                break;
            default:
                break;
        }
        invalidate();
        // Consuming the event keeps move and up events coming for this gesture.
        return true;
    }
}
