/*
 * Supplies one still image to a part of the composed video frame. computeRects loads the image
 * from name and crops it to the scaled rectangle. Without a border it resizes the image once into
 * scaledImage and frees the source. With a border the source is kept, so onFrame can rebuild
 * scaledImage each frame over the border area copied from the incoming frame. processFrame passes
 * scaledImage to applyMask, and work only parks the worker thread.
 */
package video.frame;

import app.media.model.TrackClip;
import app.video.part.PartWorker;
import app.curve.impl.BorderStyle;

import java.util.concurrent.CountDownLatch;

import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.opencv.opencv_core.IplImage;

import static org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U;
import static org.bytedeco.opencv.global.opencv_core.cvCopy;
import static org.bytedeco.opencv.global.opencv_core.cvCreateImage;
import static org.bytedeco.opencv.global.opencv_core.cvRect;
import static org.bytedeco.opencv.global.opencv_core.cvReleaseImage;
import static org.bytedeco.opencv.global.opencv_core.cvSetImageROI;
import static org.bytedeco.opencv.global.opencv_core.cvSize;
import static org.bytedeco.opencv.global.opencv_imgproc.CV_INTER_LINEAR;
import static org.bytedeco.opencv.global.opencv_imgproc.cvResize;
import static org.bytedeco.opencv.helper.opencv_imgcodecs.cvLoadImage;

public class ImageFrameSource extends PartWorker {
    private IplImage loadedImage;
    private IplImage scaledImage;
    /**
     * True once scaledImage has gone to applyMask since the last computeRects; without a border
     * this stops further sends.
     */
    private boolean frameSent;

    public ImageFrameSource(int tag, CountDownLatch latch, BorderStyle borderStyle, TrackClip clip, int mode, int partWidth, int partHeight, float borderRadius) {
        super(tag, latch, borderStyle, clip, partWidth, partHeight, borderRadius);
    }

    @Override
    protected void computeRects(int outWidth, int outHeight) throws FrameGrabber.Exception {
        super.computeRects(outWidth, outHeight);
        frameSent = false;
        // A new layout frees the images of the previous one.
        if (hasBorder && loadedImage != null) cvReleaseImage(loadedImage);
        if (scaledImage != null) cvReleaseImage(scaledImage);
        //Load the image from file
        loadedImage = cvLoadImage(name);
        imgWidth = loadedImage.width();
        imgHeight = loadedImage.height();
        initialized = true;
        computeScaledRect();
        initMask();
        if (hasBorder) {
            // The buffer has border size: onFrame copies the frame's border area into it and
            // resizes the image into its centred part.
            scaledImage = cvCreateImage(cvSize(borderWidth, borderHeight), IPL_DEPTH_8U, 3);
        } else {
            scaledImage = cvCreateImage(cvSize(partWidth, partHeight), IPL_DEPTH_8U, 3);
            cvSetImageROI(loadedImage, cvRect(scaledX, scaledY, scaledWidth, scaledHeight));
            cvResize(loadedImage, scaledImage, CV_INTER_LINEAR);
            cvReleaseImage(loadedImage);
        }
    }

    @Override
    protected void work() throws InterruptedException {
        if (initialized) {
            synchronized (this) {
                // A still image needs no producer loop, so the worker thread just waits on this
                // object until notified or interrupted; an interrupt makes wait throw
                // InterruptedException.
                wait();
            }
        }
    }

    @Override
    protected void release() throws Exception {
        super.release();
        if (scaledImage != null) {
            cvReleaseImage(scaledImage);
            scaledImage = null;
        }
        // With a border the loaded image stays for every onFrame until now.
        if (hasBorder && loadedImage != null) {
            cvReleaseImage(loadedImage);
            loadedImage = null;
        }
    }

    @Override
    public void onFrame(IplImage inFrame) {
        if (hasBorder) {
            cvSetImageROI(inFrame, cvRect(borderX, borderY, borderWidth, borderHeight));
            // The previous call left scaledImage's ROI on the centred part, so the full border
            // rectangle is selected again before the copy.
            cvSetImageROI(scaledImage, cvRect(0, 0, borderWidth, borderHeight));
            cvCopy(inFrame, scaledImage);
            // Centres the part inside the border; e.g. borderWidth 120 and partWidth 100 give an x
            // offset of 10.
            cvSetImageROI(scaledImage, cvRect((borderWidth - partWidth) / 2, (borderHeight - partHeight) / 2, partWidth, partHeight));
            cvSetImageROI(loadedImage, cvRect(scaledX, scaledY, scaledWidth, scaledHeight));
            cvResize(loadedImage, scaledImage, CV_INTER_LINEAR);
        }
    }

    @Override
    public void processFrame(long videoTimestampUs, IplImage inFrame) {
        if (initialized) {
            // Without a border the prepared image never changes, so it is sent only on the first
            // frame after computeRects; with a border onFrame rebuilds it every frame.
            if (!frameSent || hasBorder) {
                applyMask(scaledImage, inFrame);
                frameSent = true;
            }
        }
    }
}
