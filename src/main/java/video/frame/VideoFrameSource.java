/*
 * Decodes a video clip on a worker thread and hands its frames, one at a time, to the caller of
 * processFrame. computeRects opens the grabber, settles frame rate, rotation and source size, and
 * allocates outputFrame. work seeks to startMs, then grabs, rotates, crops and resizes each frame
 * into outputFrame and passes it through frameQueue, which holds at most one entry, with
 * wait/notify on this object. At the clip end work restarts the clip or calls onFailure, which
 * queues an end marker and blocks. processFrame paces frames by frameRate against the caller's
 * timestamp.
 */
package video.frame;

import app.media.model.TrackClip;
import app.video.part.PartWorker;
import app.video.rotate.ImageRotator;
import app.curve.impl.BorderStyle;

import app.photo.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.opencv_core.IplImage;

import static org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U;
import static org.bytedeco.opencv.global.opencv_core.cvCopy;
import static org.bytedeco.opencv.global.opencv_core.cvCreateImage;
import static org.bytedeco.opencv.global.opencv_core.cvRect;
import static org.bytedeco.opencv.global.opencv_core.cvReleaseImage;
import static org.bytedeco.opencv.global.opencv_core.cvResetImageROI;
import static org.bytedeco.opencv.global.opencv_core.cvSetImageROI;
import static org.bytedeco.opencv.global.opencv_core.cvSize;
import static org.bytedeco.opencv.global.opencv_imgproc.CV_INTER_LINEAR;
import static org.bytedeco.opencv.global.opencv_imgproc.cvResize;

/**
 * This thread grabs frames from a video file, scales them to this part and hands them one at a time to {@link #processFrame}.
 */
public class VideoFrameSource extends PartWorker {

    private FFmpegFrameGrabber grabber;
    /**
     * Holds either outputFrame itself or the Integer -1 end marker; the producer waits while it
     * has an entry.
     */
    private Queue<Object> frameQueue = new LinkedList<>();//待处理的帧

    /**
     * Only mode 2 lets work start the clip over at its end.
     */
    private int mode = 0;
    private int startMs;
    private int endMs;
    /**
     * Last frame taken from the queue; every queued frame is outputFrame, so this is the same
     * buffer the producer writes into next.
     */
    private IplImage currentFrame;

    private boolean loopEnabled;

    private int rotation;
    private IplImage rotatedFrame = null;

    /**
     * Set from another thread, hence volatile; read only at the clip end to refuse a restart.
     */
    private volatile boolean stopRequested;
    private volatile boolean endReached;
    /**
     * Frames taken so far; processFrame uses the count to compute when the next one is due.
     */
    private long framesEmitted;
    private double frameRate;
    private IplImage outputFrame;

    public VideoFrameSource(int tag, CountDownLatch latch, BorderStyle borderStyle, TrackClip clip, int mode, int partWidth, int partHeight, float borderRadius) {
        super(tag, latch, borderStyle, clip, partWidth, partHeight, borderRadius);
        this.mode = mode;
        loopEnabled = clip.isRepeat();
        startMs = clip.getStartMs();
        endMs = clip.getEndMs();
    }

    @Override
    protected void computeRects(int outWidth, int outHeight) throws FrameGrabber.Exception {
        super.computeRects(outWidth, outHeight);
        grabber = new FFmpegFrameGrabber(name);
        grabber.start();

        long videoStreamFrameCount = grabber.getLengthInFrames();
        long durationInMicros = grabber.getLengthInTime();
        frameRate = grabber.getFrameRate();
        if (frameRate == 0) {
            // Derives the rate from frame count and length; e.g. 300 frames over 10,000,000 us
            // give 30 fps.
            double frameRateFromFrames = videoStreamFrameCount * 1000000.0 / durationInMicros;
            try {
                frameRate = frameRateFromFrames;
            } catch (Exception e) {
                e.printStackTrace();
                log.append(" frameRate exception.");
            }
        }
        // Falls back to 30 fps when neither the stream nor the frame count yields a rate.
        if (frameRate == 0) frameRate = 30;


        String videoRotationStr = grabber.getVideoMetadata("rotate");
        if (videoRotationStr != null) {
            try {
                rotation = Integer.parseInt(videoRotationStr);
                // Kept under a full turn, e.g. 450 becomes 90.
                rotation = rotation % 360;
            } catch (Exception e) {
                e.printStackTrace();
                log.append(" videoRotationStr exception.");
            }
        }

        //get video dimension

        if (rotation % 180 == 0) {
            imgWidth = grabber.getImageWidth();
            imgHeight = grabber.getImageHeight();
        } else {
            // A quarter turn swaps width and height: a 1920x1080 stream with rotation 90 gives
            // imgWidth 1080 and imgHeight 1920.
            imgWidth = grabber.getImageHeight();
            imgHeight = grabber.getImageWidth();
        }
        String logText = "Video length in frames:" + videoStreamFrameCount + " path:" + name + " length in time:" + durationInMicros + " frameRate:" + frameRate + " start:" + startMs + " end:" + endMs + " videoRotation:" + rotation;
        Logger.debug(tag, logText);
        log.append(logText);

        initialized = true;
        computeScaledRect();
        initMask();
        if (hasBorder) {
            // With a border the buffer has border size, so onFrame can copy the border area in and
            // the video is resized into its centred part.
            outputFrame = cvCreateImage(cvSize(borderWidth, borderHeight), IPL_DEPTH_8U, 3);
        } else {
            outputFrame = cvCreateImage(cvSize(partWidth, partHeight), IPL_DEPTH_8U, 3);
        }
    }

    @Override
    protected void work() throws InterruptedException, FrameGrabber.Exception {
        if (initialized) {
            grabber.setTimestamp(startMs * 1000L);
            //skip first frames
            Frame synthFrame;
            OpenCVFrameConverter<IplImage> converter = new OpenCVFrameConverter.ToIplImage();
            int sourceWidth = 0;
            int sourceHeight = 0;
            int frameCount = 0;
            while (!Thread.currentThread().isInterrupted()) {
                synthFrame = grabber.grabImage();
                long timestamp = grabber.getTimestamp();
                // Frames that still arrive with a timestamp before the start are dropped.
                if (startMs != 0 && timestamp < startMs * 1000L) continue;
                // A frame past endMs is handled as the end of the stream.
                if (timestamp > endMs * 1000L) {
                    synthFrame = null;
                }

                //check if the stream has ended
                if (synthFrame == null) {
                    // only mode 2 may start the clip over
                    if (mode == 2) {
                        // frameCount 0 means this pass yielded no frame, so restarting would
                        // repeat without end; a stop request or disabled looping also ends the
                        // clip.
                        if (stopRequested || frameCount == 0 || !loopEnabled) {
                            onFailure();
                            return;
                        } else {
                            grabber.restart();
                            grabber.setTimestamp(startMs * 1000L);
                            frameCount = 0;
                            continue;
                        }
                    } else {
                        onFailure();
                        return;
                    }
                }
                frameCount++;
                IplImage inFrame = converter.convertToIplImage(synthFrame);
                //rotate images
                if (rotation != 0) {
                    // rotatedFrame is reused and reallocated only when the decoded size changes;
                    // sourceWidth and sourceHeight start at 0, so the first frame always
                    // allocates.
                    if (rotatedFrame == null || sourceWidth != inFrame.width() || sourceHeight != inFrame.height()) {
                        if (rotatedFrame != null) cvReleaseImage(rotatedFrame);
                        sourceWidth = inFrame.width();
                        sourceHeight = inFrame.height();
                        rotatedFrame = ImageRotator.createRotatedImage(inFrame, -rotation);
                    }
                    ImageRotator.rotateImage(inFrame, rotatedFrame, rotation, 0);
                    inFrame = rotatedFrame;
                }
                if (inFrame == null) {
                    onFailure();
                    return;
                }
                //crop image to the scaled rect
                cvSetImageROI(inFrame, cvRect(scaledX, scaledY, scaledWidth, scaledHeight));
                //dispatch the frame
                synchronized (this) {
                    while (frameQueue.size() == 1)
                        wait();//keep at most one frame queued
                    if (hasBorder) {
                        // With a border only the centred part is overwritten, keeping the border
                        // area onFrame copied in; e.g. borderWidth 120 and partWidth 100 place the
                        // part at x 10.
                        cvSetImageROI(outputFrame, cvRect((borderWidth - partWidth) / 2, (borderHeight - partHeight) / 2, partWidth, partHeight));
                    }
                    cvResize(inFrame, outputFrame, CV_INTER_LINEAR);
                    frameQueue.offer(outputFrame);
                    // Wakes processFrame if it waits for a frame.
                    notify();
                }
                // inFrame may be rotatedFrame, reused on the next pass, so its crop is cleared.
                cvResetImageROI(inFrame);
            }
            // The loop ends only when the thread is interrupted, and this is reported to the
            // caller as InterruptedException.
            throw new InterruptedException();
        }
    }

    @Override
    protected void release() throws Exception {
        super.release();
        if (grabber != null) {
            grabber.release();
            grabber = null;
        }
        if (rotatedFrame != null) {
            cvReleaseImage(rotatedFrame);
            rotatedFrame = null;
        }
        if (outputFrame != null){
            cvReleaseImage(outputFrame);
            outputFrame = null;
        }
    }

    @Override
    protected synchronized void onFailure() throws InterruptedException {
        // The marker is no IplImage, so processFrame sets endReached on taking it; a frame queued
        // earlier is still taken first.
        frameQueue.offer(-1);//signal end
        notify();
        Logger.debug(tag, "signalEnd() wait");
        // Blocks the producer; wait throws InterruptedException once the thread is interrupted.
        while (!Thread.currentThread().isInterrupted()) {
            wait();
        }
    }

    public long getDurationUs() {
        // e.g. startMs 2000 and endMs 5000 give 3,000,000.
        return (endMs - startMs) * 1000L;
    }

    public double getFrameRate() {
        return frameRate;
    }

    @Override
    public synchronized void onFrame(IplImage inFrame) {
        if (hasBorder) {
            cvSetImageROI(inFrame, cvRect(borderX, borderY, borderWidth, borderHeight));
            // The frame's whole border area becomes the background of outputFrame; the producer
            // resizes video only into its centred part, under the same lock.
            cvSetImageROI(outputFrame, cvRect(0, 0, borderWidth, borderHeight));
            cvCopy(inFrame, outputFrame);
        }
    }

    @Override
    public synchronized void processFrame(long videoTimestampUs, IplImage inFrame) throws InterruptedException {
        if (initialized) {
            //check if the video has ended already
            if (!endReached) {
                //presentation time (us) of the next frame at the video's frame rate
                long nextFrameTimeUs = (currentFrame != null) ? (long) ((framesEmitted * 1000000L) / frameRate) : 0;
                //take a new frame once its time is reached, otherwise the current frame is drawn again
                if (currentFrame == null || nextFrameTimeUs <= videoTimestampUs) {
                    // Blocks until the producer queues a frame or the end marker; wait releases
                    // the lock so work can fill the queue.
                    synchronized (this) {
                        while(frameQueue.size()==0)wait();
                        Object result = frameQueue.poll();
                        if (result instanceof  IplImage) {
                            framesEmitted++;
                            currentFrame = (IplImage) result;
                            applyMask(currentFrame, inFrame);
                        } else {
                            endReached = true;
                        }
                        // Wakes the producer waiting for the queue to empty.
                        notify();
                    }
                } else if (hasBorder) {
                    // Between new frames only a bordered part applies the current frame again.
                    if (currentFrame != null) applyMask(currentFrame, inFrame);
                }
            } else {
                if (hasBorder) {
                    // After the end a bordered part keeps showing the last frame.
                    if (currentFrame != null) applyMask(currentFrame, inFrame);
                }
            }
        }
    }

    public void setStopRequested(boolean stopRequested) {
        // The current pass still plays to endMs; the flag only prevents the next restart in mode
        // 2.
        this.stopRequested = stopRequested;
    }
}
