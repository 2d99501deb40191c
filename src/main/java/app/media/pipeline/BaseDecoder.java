/*
 * Runs a subclass's decoding on its own thread and reports how it ended. run calls doDecode, sets
 * finished only when doDecode returns normally, and appends any failure to a shared text log.
 * Every outcome then reaches release, followed by the done-latch countdown.
 */
package app.media.pipeline;

import com.crashlytics.android.Crashlytics;

import app.photo.Logger;
import video.recorder.MuxerRecorder;

import java.nio.channels.ClosedByInterruptException;
import java.util.concurrent.CountDownLatch;

public abstract class BaseDecoder implements Runnable {
    /**
     * Read from other threads through isFinished. It stays false after an interrupt or any
     * exception.
     */
    private volatile boolean finished;

    /**
     * Subclasses append progress notes here, and reportLog sends the whole text to Crashlytics.
     */
    protected volatile StringBuilder log;
    private volatile CountDownLatch doneLatch;
    protected volatile MuxerRecorder config;

    public BaseDecoder(MuxerRecorder config, CountDownLatch doneLatch) {
        this.config = config;
        log = new StringBuilder();
        this.doneLatch = doneLatch;
    }

    public boolean isFinished() {
        return finished;
    }

    public void reportLog() {
        Crashlytics.log(log.toString());
    }


    protected abstract void doDecode() throws Exception;

    @Override
    public void run() {
        try {
            try {
                doDecode();
                finished = true;
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                log.append(ie.getMessage());
            } catch (ClosedByInterruptException cbie) {
                cbie.printStackTrace();
                log.append(cbie.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log.append(e.getClass().getSimpleName()).append(" ").append(e.getMessage());
                finished = false;
                onError(e);
            }
        } finally {
            Logger.log("MyCodec", "finally");
            try {
                // release runs after every outcome, and doneLatch is counted down even if
                // release throws, so waiters are not left blocked.
                release();
            } catch (Exception ie) {
                ie.printStackTrace();
                onError(ie);
            } finally {
                if (doneLatch != null) {
                    doneLatch.countDown();
                }
            }
        }
    }

    /**
     * done后一些处理，比如glRelease
     */
    protected abstract void release();

    /**
     * Sends the log before the exception, so the report carries the steps that led to it.
     */
    protected void onError(Exception e) {
        reportLog();
        Crashlytics.logException(e);
    }
}
