/*
 * Every frame is drawn in two passes: the photo goes into an off-screen texture the size of the
 * surface, then primaryOverlay takes that texture and drawContent draws the shape on screen. The
 * framebuffer and its texture are kept between frames and rebuilt only when they are missing or
 * the surface size has changed. releaseGl frees them before the base release, which also releases
 * primaryOverlay. drawFrame calls primaryOverlay without a null check, so a subclass must set it
 * before the first frame.
 */
package editor.gl;

import android.content.Context;
import android.media.effect.Effect;
import android.opengl.GLES20;

import app.blend.callback.BlendListener;
import app.blend.gl.RenderInitializer;

/**
 * A photo seen through a shape: the photo is drawn off screen, and that picture becomes the image
 * of primaryOverlay, which masks it on screen.
 */
public abstract class BaseShapeGLSV extends BaseOverlayGLSV {
    /**
     * A one-element array because glGenFramebuffers and glDeleteFramebuffers take an array and an
     * offset.
     */
    private final int[] framebuffer = new int[1];
    /**
     * -1 means there is no texture. It forces a rebuild on the first frame and after releaseGl.
     */
    private int frameTextureId = -1;
    private int frameWidth;
    private int frameHeight;

    public BaseShapeGLSV(Context context, BlendListener listener, StringBuilder trace) {
        super(context, listener, trace);
    }

    public abstract void selectShape();

    public abstract void deselectShape();

    public abstract void refresh();

    public abstract void setLabel(String label);

    /**
     * Draws the photo; it goes into the off-screen picture.
     */
    public abstract void drawOverlay();

    /**
     * Draws the shape over the picture on screen.
     */
    protected abstract void drawContent();

    public abstract void applyEffect(Effect effect);

    public abstract void setEffect(Effect effect);

    @Override
    protected void drawFrame() {
        int width = (int) surfaceWidth;
        int height = (int) surfaceHeight;
        // Example: the surface goes from 300x300 to 300x400, frameHeight no longer matches, and
        // both the texture and the framebuffer are made again at 300x400.
        if (frameTextureId == -1 || frameWidth != width || frameHeight != height) {
            RenderInitializer.deleteTexture(frameTextureId);
            // The old framebuffer name is deleted before a new one is generated, so each rebuild
            // leaves one framebuffer. GL ignores a zero name, which covers the first pass.
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            GLES20.glGenFramebuffers(1, framebuffer, 0);
            frameTextureId = RenderInitializer.createFramebufferTexture(width, height, framebuffer[0], trace);
            frameWidth = width;
            frameHeight = height;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawOverlay();
        // Binding 0 returns drawing to the window surface for the second pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The texture id is handed over on every frame, so primaryOverlay always has the id from
        // the latest rebuild.
        primaryOverlay.setTexture(frameTextureId);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawContent();
    }

    @Override
    protected void releaseGl() {
        RenderInitializer.deleteTexture(frameTextureId);
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        // After this, the next drawFrame rebuilds the texture and framebuffer from scratch.
        frameTextureId = -1;
        super.releaseGl();
    }
}
