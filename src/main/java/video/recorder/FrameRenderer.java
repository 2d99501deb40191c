/*
 * Contract for preparing GL state, drawing a timed frame and reacting to viewport size.
 */
package video.recorder;

import android.graphics.SurfaceTexture;

public interface FrameRenderer {
    void prepare();
    void drawFrame(SurfaceTexture surfaceTexture, long timeUs);
    void onViewportChanged(float width, float height);
}
