/*
 * Owns one EGL window surface, built in the constructor on the native surface held in the shared
 * context, and borrows the display, config and context from it. The context is shared with
 * GlContextThread and is never destroyed here. Only the surface is. After release the helper is
 * not to be used again.
 */
package video.recorder;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import app.media.pipeline.GlContextThread;

/**
 * A window surface on the encoder's input surface, drawn with the context that GlContextThread
 * published. Each frame is made current, drawn, stamped and swapped into the encoder.
 */
public class EglHelper {
    private final GlContextThread.SharedContext shared;
    private final EGLSurface eglSurface;

    public EglHelper(GlContextThread.SharedContext shared) {
        this.shared = shared;
        // The attribute list holds only its terminator, so the surface takes EGL's default
        // attributes.
        int[] attributes = {EGL14.EGL_NONE};
        // On failure EGL returns EGL_NO_SURFACE; makeCurrent then returns false.
        eglSurface = EGL14.eglCreateWindowSurface(shared.display, shared.config, shared.surface, attributes, 0);
    }

    /**
     * Makes the encoder surface current on this thread; false when that fails.
     */
    public boolean makeCurrent() {
        return EGL14.eglMakeCurrent(shared.display, eglSurface, eglSurface, shared.context);
    }

    /**
     * The time of the next swapped frame, in nanoseconds.
     */
    public void setPresentationTime(long nanos) {
        // The stamp applies to the next eglSwapBuffers on this surface, so it is set after drawing
        // and before swapBuffers.
        EGLExt.eglPresentationTimeANDROID(shared.display, eglSurface, nanos);
    }

    public void swapBuffers() {
        // The swap sends the drawn frame into the encoder's input surface. Its boolean result is
        // dropped.
        EGL14.eglSwapBuffers(shared.display, eglSurface);
    }

    /**
     * Leaves no context current on this thread, then destroys the window surface.
     */
    public void release() {
        EGL14.eglMakeCurrent(shared.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        // The surface is made non-current first; EGL defers destroying a surface that is still
        // current.
        EGL14.eglDestroySurface(shared.display, eglSurface);
    }
}
