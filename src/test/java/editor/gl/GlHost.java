/*
 * GL views report to a GlHost through BlendListener; only selection changes and finish or cancel
 * are kept, and every other callback is ignored.
 */
package editor.gl;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import app.blend.callback.BlendListener;
import app.blend.source.ZoomablePageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part for a GL view: waits for the GL thread's queue, and records what the view
 * tells its listener.
 */
class GlHost implements BlendListener {
    /**
     * Every onSourceChanged in call order, including null when a touch selects nothing.
     */
    final List<ZoomablePageView> changed = new ArrayList<>();
    final List<String> calls = new ArrayList<>();

    static void drain(GLSurfaceView view) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is queued behind every event already waiting, so its countdown means all of
        // them have run; if it does not arrive within 10 s, the test fails.
        view.queueEvent(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Override
    public void onSourceChanged(ZoomablePageView image) {
        changed.add(image);
    }

    @Override
    public synchronized void onFinish() {
        calls.add("finish");
    }

    @Override
    public synchronized void onCancel() {
        calls.add("cancel");
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onSourceLoaded(ZoomablePageView image) {
    }

    @Override
    public void onSourceSelected(ZoomablePageView image) {
    }

    @Override
    public void onProgress(int processed) {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onReset() {
    }
}
