package app.camera.texture;

import android.graphics.SurfaceTexture;

import app.blend.callback.BlendListener;

/**
 * Renderer side of a preview whose frames come from a SurfaceTexture.
 */
public interface SurfaceTextureRenderer extends BlendListener {

    void requestRender(); // force redraw when needed

    void bindSurfaceTexture(SurfaceTexture st); // frame source

    void onFrameAvailable(SurfaceTexture st); // new frame ready

    void releaseResources();
}
