/*
 * Workers each handle one clip region of a shared video frame, placing a source image into a
 * target frame. run() converts the clip's fractional rectangles into pixel rectangles for the
 * output size and counts down a shared latch so waiting threads can proceed. It then runs the
 * subclass frame loop in work() and always frees native resources in release(). initMask() builds
 * an optional 8-bit alpha mask from the border curve or a rounded rectangle, and applyMask() uses
 * it to copy a source image into the region of a destination frame.
 */
package app.video.part;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.curve.impl.AbstractCurve;
import app.curve.impl.BorderStyle;
import app.media.model.TrackClip;
import app.photo.Logger;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.CountDownLatch;

import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.opencv_core.IplImage;

public abstract class PartWorker implements Runnable {
    protected String tag = "PartService";
    protected StringBuilder log = new StringBuilder();
    protected boolean initialized;
    /**
     * Shared with the other workers and the code that waits on them; run() counts it down exactly
     * once, whether or not setup succeeds.
     */
    private CountDownLatch latch;
    /**
     * Size of the decoded source image; computeScaledRect() multiplies the crop fractions by it,
     * so it must be set first.
     */
    protected float imgWidth;
    protected float imgHeight;
    protected int scaledX;
    protected int scaledY;
    protected int scaledWidth;
    protected int scaledHeight;
    private int partX;
    private int partY;
    protected int partWidth;
    protected int partHeight;
    protected int borderX;
    protected int borderY;
    protected int borderWidth;
    protected int borderHeight;
    protected boolean hasBorder;

    private RectF scaledRect;
    private RectF partRect;
    private RectF borderRect;
    private AbstractCurve renderer;
    /**
     * Single-channel mask sized to the whole video, with its region of interest narrowed to the
     * part rectangle; it stays null when there is no renderer and no rounded corner.
     */
    private IplImage mask;
    private float borderRadius;
    private int videoWidth;
    private int videoHeight;
    private int videoIndex;
    protected String name;

    /**
     * idx is appended to the tag, so worker 3 logs as "PartService3". A null border is allowed and
     * leads initMask() to the rounded-rectangle path; any non-null border must be an AbstractCurve
     * or the cast throws. The three TrackClip rectangles are fractions of the frame.
     */
    public PartWorker(int idx, CountDownLatch latch, BorderStyle border, TrackClip part, int width, int height, float radius) {
        this.tag += idx;
        this.latch = latch;
        this.renderer = (AbstractCurve) border;
        this.borderRadius = radius;
        this.videoWidth = width;
        this.videoHeight = height;
        this.partRect = part.getSourceRect();
        this.borderRect = part.getDestRect();
        this.scaledRect = part.getCropRect();
        this.name = part.getPath();
        this.hasBorder = part.isEnabled();
        this.videoIndex = part.getIndex();
    };

    /**
     * Fractions become pixels by multiplying and truncating toward zero: a source rect with left
     * 0.5 and width 0.5 on a 1280-wide frame gives partX 640 and partWidth 640. Border pixels are
     * computed only when hasBorder is set.
     */
    protected void computeRects(int width, int height) throws FrameGrabber.Exception {
        log.append(tag).append(":");
        this.partX = (int) (partRect.left * width);
        this.partY = (int) (partRect.top * height);
        this.partWidth = (int) (partRect.width() * width);
        this.partHeight = (int) (partRect.height() * height);
        Logger.log(tag, "dX:" + partX + " dY:" + partY + " dWidth:" + partWidth + " dHeight:" + partHeight);
        if (hasBorder) {
            this.borderX = (int) (borderRect.left * width);
            this.borderY = (int) (borderRect.top * height);
            this.borderWidth = (int) (borderRect.width() * width);
            this.borderHeight = (int) (borderRect.height() * height);
            Logger.log(tag, "bdX:" + borderX + " bdY:" + borderY + " bdWidth:" + borderWidth + " bdHeight:" + borderHeight);
        }
    }

    public String getName() {
        return name;
    }

    public void onFrame(IplImage frame) {}

    public abstract void processFrame(long timestamp, IplImage frame) throws InterruptedException;

    /**
     * Reads partX, partY, partWidth and partHeight, so it must run after computeRects().
     */
    protected void initMask() {
        Logger.log(tag, "initMask() videoIndex:" + videoIndex + " borderRadius:" + borderRadius);
        if (null != renderer) {
            renderer.setDimensions(videoWidth, videoHeight);
            Bitmap borderBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ALPHA_8);
            borderBitmap.setHasAlpha(true);
            Canvas borderCanvas = new Canvas(borderBitmap);

            float boardWidth = renderer.getBorderWidth();
            // Insets the drawing by the border fraction: with border width 0.1 on a
            // 1000-pixel-wide frame the canvas shifts by 50 and scales by 0.9, so the shape spans
            // 50 to 950.
            borderCanvas.translate(videoWidth * boardWidth /2, videoHeight * boardWidth /2);
            borderCanvas.scale(1-boardWidth, 1-boardWidth);
            renderer.drawSelected(borderCanvas, videoIndex);

            mask = opencv_core.cvCreateImage(opencv_core.cvSize(videoWidth, videoHeight), opencv_core.IPL_DEPTH_8U, 1);
            // ALPHA_8 stores one byte per pixel, matching the one-channel 8-bit image the bytes
            // are copied into.
            borderBitmap.copyPixelsToBuffer(mask.createBuffer());
            // The mask keeps this region so that cvCopy receives a mask the same size as the part
            // region.
            opencv_core.cvSetImageROI(mask, opencv_core.cvRect(partX, partY, partWidth, partHeight));
        } else {
            // init a rounded rect as mask
            if (borderRadius > 0 && !hasBorder) {
                Bitmap borderBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ALPHA_8);
                borderBitmap.setHasAlpha(true);

                Canvas borderCanvas = new Canvas(borderBitmap);
                Paint shapePaint = new Paint();
                // SRC mode replaces pixels outright, so painting alpha 0 clears the bitmap to
                // fully transparent before the opaque shape is drawn.
                shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                shapePaint.setStyle(Paint.Style.FILL);
                shapePaint.setAlpha(0);
                borderCanvas.drawPaint(shapePaint);
                shapePaint.setAlpha(255);

                // The radius is a fraction of the video width: 0.05 on a 1280-wide frame gives a
                // 64-pixel corner.
                float radius = videoWidth * 1.0f * borderRadius;
                RectF partRectF = new RectF();
                partRectF.left = partX;
                partRectF.top = partY;
                partRectF.right = partX + partWidth;
                partRectF.bottom = partY + partHeight;
                Logger.log(tag, "videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " radius:" + radius + " partRectF:" + partRectF.toShortString());
                borderCanvas.drawRoundRect(partRectF, radius, radius, shapePaint);

                mask = opencv_core.cvCreateImage(opencv_core.cvSize(videoWidth, videoHeight), opencv_core.IPL_DEPTH_8U, 1);
                Logger.log(tag, "borderBitmap:" + borderBitmap.getWidth() + "*" + borderBitmap.getHeight() + " " + borderBitmap.getConfig() + " maskImage:" + mask.width() + "*" + mask.height() + " " + mask.nChannels());
                borderBitmap.copyPixelsToBuffer(mask.createBuffer());
                opencv_core.cvSetImageROI(mask, opencv_core.cvRect(partX, partY, partWidth, partHeight));
                borderBitmap.recycle();
            }
        }
    }

    /**
     * Sends everything collected in log so far to Crashlytics as one breadcrumb.
     */
    public void dumpLog() {
        if (log != null) {
            Crashlytics.log(log.toString());
        }
    }

    /**
     * Subclasses override this with their frame loop. It runs after the latch is released and
     * before release.
     */
    protected void work() throws InterruptedException, FrameGrabber.Exception {
    }

    /**
     * Nulls mask after freeing it, so a later call does nothing.
     */
    protected void release() throws Exception {
        Logger.log(tag, "release()");
        if (mask != null) {
            opencv_core.cvReleaseImage(mask);
            mask = null;
        }
    }

    protected synchronized void onFailure() throws InterruptedException {
    }

    @Override
    public void run() {
        try {
            try {
                // Called with the output video size, so the part and border rectangles are in
                // output-frame pixels.
                computeRects(videoWidth, videoHeight);
                log.append(" initOK:").append(initialized);
                log.append(" imgWidth:").append(imgWidth);
                log.append(" imgHeight:").append(imgHeight);
            } finally {
                // Counting down in finally releases waiters even when setup throws, so they cannot
                // block forever.
                latch.countDown();
            }

            work();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.log(tag, "[E]" + th.getMessage());
            try {
                onFailure();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            log.append(th.getMessage());
            Crashlytics.log(log.toString());
            Crashlytics.logException(th);
        } finally {
            try {
                release();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Nothing happens when src is null. With a border, the destination region is the border
     * rectangle and src is cut to a same-sized region at its origin; otherwise only the
     * destination gets the part rectangle. Only dst has its region reset afterwards, so src keeps
     * any region set here.
     */
    protected void applyMask(IplImage src, IplImage dst) {
        if (src != null) {
            // mask the image
            if (hasBorder) {
                opencv_core.cvSetImageROI(dst, opencv_core.cvRect(borderX, borderY, borderWidth, borderHeight));
                opencv_core.cvSetImageROI(src, opencv_core.cvRect(0, 0, borderWidth, borderHeight));
            } else {
                opencv_core.cvSetImageROI(dst, opencv_core.cvRect(partX, partY, partWidth, partHeight));
            }
            // With no mask, every pixel of the region is copied, giving plain square corners.
            if (mask != null) {
                opencv_core.cvCopy(src, dst, mask);
            } else {
                opencv_core.cvCopy(src, dst);
            }
            opencv_core.cvResetImageROI(dst);
        }
    }

    /**
     * Same fraction-to-pixel truncation as computeRects(), but applied to the crop rectangle and
     * the source image size.
     */
    protected void computeScaledRect() {
        scaledX = (int) (scaledRect.left * imgWidth);
        scaledY = (int) (scaledRect.top * imgHeight);
        scaledWidth = (int) (scaledRect.width() * imgWidth);
        scaledHeight = (int) (scaledRect.height() * imgHeight);
        Logger.log(tag, "sX:" + scaledX + " sY:" + scaledY + " sWidth:" + scaledWidth + " sHeight:" + scaledHeight);
    }
}
