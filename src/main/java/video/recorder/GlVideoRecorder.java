/*
 * Records what an existing GL caller draws by borrowing the caller's thread for each frame.
 * startProcessing opens the muxer, runs the GL context thread, audio encoder and audio poller on a
 * cached pool, waits for the GL context and wraps it in an EglHelper. Each onVideoFrame saves the
 * caller's EGL binding and the static matrix, makes the encoder surface current, lets the status
 * listener draw, then stamps, swaps and restores. stop only sets a flag, and the next frame does
 * the real shutdown through stopWithStatus.
 */
package video.recorder;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import app.photo.Logger;
import app.media.pipeline.AudioEncoder;
import app.media.pipeline.AudioSoftwarePoller;
import app.media.pipeline.GlContextThread;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlVideoRecorder extends MuxerRecorder {
    /**
     * Holds a copy of sharedMatrix while a frame is drawn into the encoder surface, so whatever
     * the listener does to it is undone afterwards.
     */
    private final float[] savedMatrix = new float[16];
    private ExecutorService executor;
    private volatile boolean stopRequested;
    private volatile CountDownLatch startLatch;
    private GlContextThread glContextThread;
    private AudioSoftwarePoller audioPoller;
    private AudioEncoder audioEncoder;
    private EglHelper eglHelper;
    private EGLDisplay eglDisplay;
    private EGLSurface eglDrawSurface;
    private EGLSurface eglReadSurface;
    private EGLContext eglContext;

    private static final float[] sharedMatrix = new float[16];
    /**
     * Presentation time of the first encoded frame; -1 means none yet, and startProcessing resets
     * it for each run.
     */
    private long videoStartTimeNs = -1L;

    /**
     * Shuts down the pool and waits up to 5 seconds for both latch counts; a timeout lands in the
     * general handler and its message is logged. The finally block stops the muxer, releases the
     * EGL helper and sets the status even after an interrupt.
     */
    private void stopWithStatus(int status) {
        Logger.debug("Recorder", "stop");
        executor.shutdownNow();
        try {
            if (startLatch.await(5, TimeUnit.SECONDS)) {
            } else {
                throw new TimeoutException("Process audio takes too long time");
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            logBuffer.append(ex.getMessage());
        } finally {
            stopMuxer();
            if (eglHelper != null) {
                eglHelper.release();
            }
            setStatus(status);
        }
    }

    private void restoreEglContext() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglDrawSurface, eglReadSurface, eglContext)) {
            Logger.error("Recorder", "Failed to eglMakeCurrent()");
            logBuffer.append("Failed to eglMakeCurrent()");
        }
        System.arraycopy(savedMatrix, 0, sharedMatrix, 0, sharedMatrix.length);
    }

    private void saveEglContext() {
        System.arraycopy(sharedMatrix, 0, savedMatrix, 0, sharedMatrix.length);
        eglDisplay = EGL14.eglGetCurrentDisplay();
        eglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        eglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        eglContext = EGL14.eglGetCurrentContext();
    }

    @Override
    public void onVideoFrame(long presentationTimeNs) {
        if (isRecording() || isProcessing()) {
            try {
                // The caller's binding is captured before switching, so the finally block can put
                // it back even if drawing throws.
                saveEglContext();
                if (eglHelper.makeCurrent()) {
                    if (!stopRequested) {
                        if (videoStartTimeNs == -1) {
                            // Example: a first frame at 5,000,000,000 ns is stamped 0, and a frame
                            // at 5,033,000,000 ns is stamped 33,000,000 ns.
                            videoStartTimeNs = presentationTimeNs;
                            Logger.debug("Recorder", "offerVideoEncoder() videoStartTimeNs:" + videoStartTimeNs);
                        }
                        GLES20.glEnable(GLES20.GL_CULL_FACE);
                        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                        GLES20.glEnable(GLES20.GL_BLEND);
                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        GLES20.glViewport(0, 0, getWidth(), getHeight());
                        // The listener runs while the encoder surface is current, so its GL calls
                        // land in the video frame.
                        statusListener.onReady();
                        eglHelper.setPresentationTime(presentationTimeNs - videoStartTimeNs);
                        eglHelper.swapBuffers();
                    } else {
                        // A pending stop is handled here on the frame thread and ends with status
                        // 4.
                        stopWithStatus(4);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure ends the run with status 3 and sends the gathered logs and the
                // exception to Crashlytics.
                stopWithStatus(3);
                logState();
                Crashlytics.logException(e);
            } finally {
                restoreEglContext();
            }
        }
    }

    @Override
    public void logState() {
        if (audioEncoder != null) {
            audioEncoder.reportLog();
        }
        if (audioPoller != null) {
            audioPoller.reportLog();
        }
        if (glContextThread != null) {
            glContextThread.reportLog();
        }
        super.logState();
    }

    @Override
    public void startProcessing() throws Exception {
        super.startProcessing();
        stopRequested = false;
        videoStartTimeNs = -1L;
        executor = Executors.newCachedThreadPool();
        // Both audioEncoder and glContextThread receive this latch. stopWithStatus waits for its
        // two counts.
        startLatch = new CountDownLatch(2);
        audioEncoder = new AudioEncoder(this, startLatch);
        audioPoller = new AudioSoftwarePoller(this, audioEncoder);
        AtomicBoolean stopFlag = new AtomicBoolean(false);
        glContextThread = new GlContextThread(this, startLatch, stopFlag);
        glContextThread.getStartLatch().countDown();
        executor.execute(glContextThread);
        executor.execute(audioEncoder);
        executor.execute(audioPoller);

        // Blocks up to 5 seconds for the GL thread to publish its context; on timeout the
        // exception propagates and no new EglHelper is built.
        if (glContextThread.getReadyLatch().await(5, TimeUnit.SECONDS)) {
        } else {
            throw new TimeoutException("Wait eglContext timeout!");
        }

        eglHelper = new EglHelper(glContextThread.getEglContext());
    }

    @Override
    public void stop() {
        // Only sets a flag; the muxer stays open until the next onVideoFrame sees it and calls
        // stopWithStatus.
        stopRequested = true;
    }

}
