/*
 * Draws a still image over video frames during a time window. The constructor turns the snapshot's
 * pan and zoom into a centre and a width, both as fractions of the frame. loadOverlay, which has
 * to run before drawOn, scales the image to that width and loads it as an IplImage. It also clips
 * its rectangle to the frame and builds a mask from its alpha channel. drawOn copies the image
 * into each frame whose time lies in the window, and a failure while loading or drawing sets
 * failed, after which drawOn draws nothing.
 */
package video.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.media.model.params.ClipSnapshot;
import app.photo.Logger;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.ImageUtils;

import java.io.File;
import java.io.IOException;

import org.bytedeco.opencv.opencv_core.IplImage;

import static org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U;
import static org.bytedeco.opencv.global.opencv_core.cvCopy;
import static org.bytedeco.opencv.global.opencv_core.cvCreateImage;
import static org.bytedeco.opencv.global.opencv_core.cvGetSize;
import static org.bytedeco.opencv.global.opencv_core.cvRect;
import static org.bytedeco.opencv.global.opencv_core.cvReleaseImage;
import static org.bytedeco.opencv.global.opencv_core.cvResetImageROI;
import static org.bytedeco.opencv.global.opencv_core.cvSetImageROI;
import static org.bytedeco.opencv.global.opencv_core.cvSize;
import static org.bytedeco.opencv.global.opencv_core.cvSplit;
import static org.bytedeco.opencv.global.opencv_imgcodecs.IMREAD_UNCHANGED;
import static org.bytedeco.opencv.global.opencv_imgproc.CV_THRESH_BINARY;
import static org.bytedeco.opencv.global.opencv_imgproc.cvThreshold;
import static org.bytedeco.opencv.helper.opencv_imgcodecs.cvLoadImage;

public class VideoOverlay {
    private String imagePath;//image path; may be an asset path starting with "stickers/"
    private IplImage overlayImage;
    private IplImage maskImage;
    private boolean failed;
    /**
     * Inclusive bounds, in the units of drawOn's time argument.
     */
    private float minTime;
    private float maxTime;

    private float centerX;
    private float centerY;
    private float scale;

    /**
     * Overlay position and size in frame pixels, after clipping to the frame.
     */
    private int overlayX;
    private int overlayY;
    private int overlayWidth;
    private int overlayHeight;


    public VideoOverlay(ClipSnapshot snapshot) {
        imagePath = snapshot.getLabel();
        minTime = snapshot.getStartTime();
        maxTime = snapshot.getEndTime();
        // Centre as a fraction of the frame width; e.g. panX 100 and viewWidth 400 give (100 +
        // 200) / 400 = 0.75.
        centerX = (snapshot.getPanX() + snapshot.getViewWidth() / 2.0f) / snapshot.getViewWidth();
        centerY = (snapshot.getPanY() + snapshot.getViewHeight() / 2.0f) / snapshot.getViewHeight();
        // Overlay width as a fraction of frame width; e.g. zoom 0.5, contentWidth 200, viewWidth 400
        // give 0.25.
        scale = snapshot.getZoom() * snapshot.getContentWidth() / snapshot.getViewWidth();
    }

    public void loadOverlay(int width, int height, Context context) {
        try {
            String imagePath = resolveImagePath(context);
            //load bitmap
            float maxWidthS = 1.0f * width * scale;
            Bitmap b = BitmapFactory.decodeFile(imagePath);
            if (b == null) {
                failed = true;
                return;
            }
            float scaleS = maxWidthS / b.getWidth();
            b = ImageUtils.scaleBitmap(b, scaleS);

            File f = new File(context.getCacheDir(), ".temp_overlay.png");
            String saveFile = f.getAbsolutePath();
            // The scaled bitmap is written to a PNG in the cache so cvLoadImage can read it from a
            // file.
            ImageUtils.saveBitmapAsPng(b, saveFile);
            Logger.debug("VideoOverlayService", "left:" + overlayX + " top:" + overlayY + " scale:" + scaleS);
            overlayImage = cvLoadImage(saveFile);
            overlayWidth = overlayImage.width();
            overlayHeight = overlayImage.height();
            // Centres the overlay; e.g. centerX 0.75, width 1280 and overlayWidth 320 give 960 -
            // 160 = 800.
            overlayX = (int) (centerX * width - overlayWidth / 2);
            overlayY = (int) (centerY * height - overlayHeight / 2);
            int left = 0;
            int top = 0;
            // A part off the left edge is cut: left counts the skipped overlay columns; e.g.
            // overlayX -50 gives left 50, 50 fewer columns and overlayX 0.
            if (overlayX < 0) {
                left = -overlayX;
                overlayWidth += overlayX;
                overlayX = 0;
            }
            if (overlayY < 0) {
                top = -overlayY;
                overlayHeight += overlayY;
                overlayY = 0;
            }
            // Cut at the right edge; e.g. overlayX 1100 and width 320 in a 1280-wide frame leave
            // 180.
            if (overlayX + overlayWidth > width) {
                overlayWidth = width - overlayX;
            }
            if (overlayY + overlayHeight > height) {
                overlayHeight = height - overlayY;
            }
            Logger.debug("VideoOverlayService", "left:" + overlayX + " top:" + overlayY + "width:" + overlayWidth + " height:" + overlayHeight + " scale:" + scaleS);

            // Selects the visible part of the overlay so its size matches the target rectangle in
            // drawOn.
            cvSetImageROI(overlayImage, cvRect(left, top, overlayWidth, overlayHeight));
            // IMREAD_UNCHANGED keeps the alpha channel that the colour load above drops.
            IplImage alphaImage = cvLoadImage(saveFile, IMREAD_UNCHANGED);
            if (alphaImage.nChannels() == 4) {
                IplImage alphaMask = cvCreateImage(cvGetSize(alphaImage), IPL_DEPTH_8U, 1);
                // The fourth channel, alpha, goes into alphaMask.
                cvSplit(alphaImage, null, null, null, alphaMask);
                maskImage = cvCreateImage(cvSize(alphaMask.width(), alphaMask.height()), alphaMask.depth(), 1);
                // Only fully opaque pixels pass: alpha 255 becomes 255, anything up to 254, e.g.
                // 200, becomes 0 and is not copied. Without an alpha channel no mask is made and
                // the whole rectangle is copied.
                cvThreshold(alphaMask, maskImage, 254, 255, CV_THRESH_BINARY);
                // Same clipped ROI as overlayImage, so mask and overlay match in size.
                cvSetImageROI(maskImage, cvRect(left, top, overlayWidth, overlayHeight));
                cvReleaseImage(alphaMask);
            }
            cvReleaseImage(alphaImage);

        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private String resolveImagePath(Context context) throws IOException {
        String imagePath;
        // Asset paths are copied to a fixed cache file, since decodeFile reads from the file
        // system; other paths are used as they are.
        if (this.imagePath.startsWith("stickers/")) {
            File f = new File(context.getCacheDir(), ".sticker.png");
            imagePath = f.getAbsolutePath();
            FileUtils.copyAsset(context, this.imagePath, imagePath);
        } else {
            imagePath = this.imagePath;
        }
        return imagePath;
    }

    public void release() {
        if (overlayImage != null)
            cvReleaseImage(overlayImage);
        if (maskImage != null)
            cvReleaseImage(maskImage);
    }

    public void drawOn(IplImage image, float time) {
        if (failed) {
        } else {
            try {
                // Both bounds are inclusive.
                if (time >= minTime && time <= maxTime) {
                    cvSetImageROI(image, cvRect(overlayX, overlayY, overlayWidth, overlayHeight));
                    if (maskImage != null) {
                        cvCopy(overlayImage, image, maskImage);
                    } else {
                        cvCopy(overlayImage, image);
                    }
                    // Clears the ROI so later users of the frame see it whole.
                    cvResetImageROI(image);
                }
            } catch (Exception e) {
                // After one failed draw, later calls skip drawing.
                failed = true;
                e.printStackTrace();
            }
        }
    }

}
