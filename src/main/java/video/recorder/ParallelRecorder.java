/*
 * Produces a video from decoded sources with three workers on a caller-supplied executor: a GL
 * context thread, a multi-source decoder that drives the given FrameRenderer, and an audio
 * processor. startProcessing blocks until the shared latch reaches zero, then fails unless all
 * three report finished.
 */
package video.recorder;

import android.content.Context;

import app.photo.Logger;
import app.media.pipeline.AudioProcessor;
import app.media.pipeline.GlContextThread;
import app.media.pipeline.MultiDecoder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParallelRecorder extends MuxerRecorder {
    private volatile FrameRenderer frameRenderer;
    private volatile Context context;
    private GlContextThread glContextThread;
    private MultiDecoder decoderThread;
    private AudioProcessor audioThread;
    private volatile ExecutorService executor;

    public ParallelRecorder(Context context, FrameRenderer frameRenderer, ExecutorService executor) {
        this.frameRenderer = frameRenderer;
        this.context = context;
        this.executor = executor;
    }

    @Override
    public void logState() {
        super.logState();
        if (glContextThread != null) {
            glContextThread.reportLog();
        }
        if (decoderThread != null) {
            decoderThread.reportLog();
        }
        if (audioThread != null) {
            audioThread.reportLog();
        }
    }

    @Override
    public void startProcessing() throws Exception {
        super.startProcessing();
        // Shared by the GL thread and the decoder.
        AtomicBoolean stopFlag = new AtomicBoolean(false);
        // One count per worker; the await below has no timeout, so it blocks until the count
        // reaches zero.
        CountDownLatch countDownLatch = new CountDownLatch(3);
        glContextThread = new GlContextThread(this, countDownLatch, stopFlag);
        decoderThread = new MultiDecoder(this, countDownLatch, glContextThread, frameRenderer, stopFlag);
        audioThread = new AudioProcessor(this, countDownLatch, executor);
        executor.execute(audioThread);
        executor.execute(decoderThread);
        executor.execute(glContextThread);

        countDownLatch.await();
        Logger.debug("Recorder", "countDownLatch.await()");
        // Reaching zero is not success on its own; any unfinished worker turns the run into an
        // exception.
        if (!decoderThread.isFinished() || !glContextThread.isFinished() || !audioThread.isFinished()) {
            throw new Exception("Video or audio process failed.");
        }
    }
}
