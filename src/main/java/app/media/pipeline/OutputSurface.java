/*
 * Gives a decoder a Surface to render into, backed by a SurfaceTexture on a texture that
 * RenderInitializer creates in the current context. onFrameAvailable sets a flag under frameLock
 * and wakes awaitNewImage, which clears the flag and latches the frame into the texture. The flag
 * is a single boolean, so two frames that arrive before one wait count as one. release frees the
 * surface, then the SurfaceTexture, then the texture.
 */
package app.media.pipeline;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import app.blend.gl.RenderInitializer;

/**
 * Where a decoder renders its frames: an external texture in the EGL context current on the
 * building thread, with a SurfaceTexture and a Surface on it. awaitNewImage latches each frame.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * A frame that never comes fails the wait after 2.5 seconds rather than blocking the thread
     * forever.
     */
    private static final long FRAME_TIMEOUT_MS = 2500;

    private final Object frameLock = new Object();
    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    /**
     * Guarded by frameLock.
     */
    private boolean frameAvailable;

    public OutputSurface(StringBuilder log) {
        textureId = RenderInitializer.createTexture(log);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        log.append(" outputSurface:").append(textureId);
    }

    public Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Waits for the frame the decoder released, then latches it into the texture and leaves that
     * bound on unit 0, where the filters sample it. Must run on the thread that holds the context.
     */
    public void awaitNewImage() {
        synchronized (frameLock) {
            // The deadline is fixed before the loop, so an early wake-up does not restart the
            // wait: waking at 1000 ms leaves 1500 ms.
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    // The decoder's loop sees the flag again and stops.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            // Cleared under the lock, before the latch, so the next frame's callback sets it
            // again.
            frameAvailable = false;
        }
        // Outside the lock: latching needs the GL context, not frameLock.
        surfaceTexture.updateTexImage();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    }

    /**
     * Called on the main looper, as the building thread has none.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * The texture is deleted last, after nothing else refers to it.
     */
    public void release() {
        surface.release();
        surfaceTexture.release();
        RenderInitializer.deleteTexture(textureId);
    }
}
