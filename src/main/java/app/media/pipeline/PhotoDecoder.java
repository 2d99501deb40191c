/*
 * Renders fifteen frames without decoding any media. It uses the same latch handshake and EGL
 * setup as the video decoder, but sets no format before counting down the start latch. Each frame
 * asks the renderer to draw with a null texture and then swaps buffers with a spaced presentation
 * time. release sets the shared stop flag and frees the EGL helper.
 */
package app.media.pipeline;

import app.photo.Logger;
import video.recorder.FrameRenderer;
import video.recorder.MuxerRecorder;
import video.recorder.EglHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图片解码器线程，逐帧绘制并交换缓冲
 */
public class PhotoDecoder extends BaseDecoder {
    private volatile GlContextThread contextThread;
    protected volatile FrameRenderer listener;
    private EglHelper eglHelper;
    private volatile AtomicBoolean stopFlag;

    public PhotoDecoder(MuxerRecorder config, CountDownLatch doneLatch, GlContextThread contextThread,
                        FrameRenderer listener, AtomicBoolean stopFlag) {
        super(config, doneLatch);
        this.contextThread = contextThread;
        this.listener = listener;
        this.stopFlag = stopFlag;
        log.append("PhotoDecoder");
    }


    /**
     * nanos is passed straight to setPresentationTime, then the buffers are swapped.
     */
    protected void renderFrame(long nanos) {
        eglHelper.setPresentationTime(nanos);
        eglHelper.swapBuffers();
    }

    @Override
    protected void doDecode() throws Exception {
        CountDownLatch formatLatch = contextThread.getStartLatch();
        CountDownLatch contextLatch = contextThread.getReadyLatch();
        // Counted down with no format set, unlike the video decoder.
        formatLatch.countDown();
        boolean createEgl = contextLatch.await(5, TimeUnit.SECONDS);
        if (!createEgl) {
            throw new TimeoutException("Wait eglContext timeout!");
        }
        eglHelper = new EglHelper(contextThread.getEglContext());
        boolean result = eglHelper.makeCurrent();
        log.append(" makeCurrent:").append(result);
        listener.prepare();
        decodeFrames();
    }

    @Override
    protected void release() {
        Logger.log("PhotoDecoder", "finally");
        stopFlag.set(true);
        if (eglHelper != null) {
            eglHelper.release();
        }
    }

    protected void decodeFrames() throws InterruptedException {
        long startTime;

        // The renderer receives the index i as its time. The presentation time is i × 200,000,000
        // ns, so frames are 0.2 s apart: i = 5 gives 1 s, and the last frame, i = 14, gives 2.8 s.
        for (int i = 0; i < 15; i++) {
            startTime = i;
            listener.drawFrame(null, startTime);
            renderFrame(startTime * 200000000L);
        }
        log.append(" done()");
    }
}
