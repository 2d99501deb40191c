/*
 * Shows incoming frames from a SurfaceTexture on a GL surface and manages sticker and text
 * overlays picked by touch. When the preview surface is made, a GL texture is wrapped in a
 * SurfaceTexture, handed to the listener and registered for frame callbacks. Each new frame is
 * forwarded to the renderer and triggers a redraw, in which renderPreview latches the frame and
 * draws the overlays. The listener is cast to SurfaceTextureRenderer throughout, matching the
 * constructor's parameter type. onPause tears the texture down in a queued event, and the next
 * surface creation builds a fresh one.
 */
package app.camera.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import editor.gl.gesture.GestureSource;
import app.blend.gl.RenderInitializer;
import app.blend.item.BlendItem;
import app.blend.source.ZoomablePageView;
import editor.gl.BaseOverlayGLSV;
import app.camera.texture.SurfaceTextureRenderer;
import app.filter.gl.Drawable2;
import app.photo.Logger;
import app.selector.AudioInfoLoader;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;

import java.util.List;

public class PreviewView extends BaseOverlayGLSV implements SurfaceTexture.OnFrameAvailableListener,
        GestureSource.SourceSelector<ZoomablePageView> {

    private SurfaceTexture surfaceTexture;

    public PreviewView(Context context, SurfaceTextureRenderer listener, StringBuilder builder) {
        super(context, listener, builder);
        
        // Get screen dimensions for preview
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The preview size starts as the full display size in pixels.
        previewWidth = metrics.widthPixels;
        previewHeight = metrics.heightPixels;

        // Fall back to 512 when the display reports no size
        if (previewWidth == 0) {
            previewWidth = 512;
        }

        if (previewHeight == 0) {
            previewHeight = 512;
        }
    }

    /**
     * This setter and the three after it ignore their value and only ask the renderer to redraw.
     */
    public void setRatioIndex(int value) {
        ((SurfaceTextureRenderer)blendListener).requestRender();
    }

    public void setFilterIndex(int value) {
        ((SurfaceTextureRenderer)blendListener).requestRender();
    }

    public void setFrameIndex(int value) {
        ((SurfaceTextureRenderer)blendListener).requestRender();
    }

    public void setEffectIndex(int value) {
        ((SurfaceTextureRenderer)blendListener).requestRender();
    }

    protected void onDrawOverlay() {
        // Render overlays - override in subclass if needed
    }

    @Override
    protected void configureContext() {
        super.configureContext();

        // Because the context is not kept across pause, GL objects can be lost on pause, so the
        // external texture is rebuilt in onPreviewSurfaceCreated.
        setPreserveEGLContextOnPause(false);
    }

    @Override
    protected void onPreviewSurfaceCreated() {
        Logger.log("CmGLSV", "onMySurfaceCreated() Start");

        super.onPreviewSurfaceCreated();

        // Create SurfaceTexture for incoming frames
        int textureId = RenderInitializer.createTexture(trace);
        // The texture is bound as an external OES texture, the target that the SurfaceTexture's
        // frames are written into.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        surfaceTexture = new SurfaceTexture(textureId);

        // Hand the texture to the renderer
        ((SurfaceTextureRenderer)blendListener).bindSurfaceTexture(surfaceTexture);
        // The listener is registered only after the renderer holds the texture, so the first frame
        // callback finds it already bound.
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    // Called when a new frame is available
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        ((SurfaceTextureRenderer)blendListener).onFrameAvailable(surfaceTexture);
        // Trigger redraw
        requestRender();
    }
    
    @Override
    public void onPause() {
        // Release runs as a queued event. Clearing the listener first stops further frame
        // callbacks, and nulling the field makes updateTexture skip the texture until a new
        // surface is created.
        queueEvent(() -> {
                            if (surfaceTexture != null) {
                                surfaceTexture.setOnFrameAvailableListener(null);
                                surfaceTexture.release();
                                surfaceTexture = null;
                            }

                            ((SurfaceTextureRenderer)blendListener).releaseResources();
                        });

        super.onPause();
    }
    
    // Render current frame with overlays
    @Override
    protected void renderPreview() {
        synchronized (this) {
            // Latches the newest frame into the texture before the overlays are drawn over it.
            updateTexture(surfaceTexture);
            onDrawOverlay();
        }
    }

    protected void updateTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    protected void onReset() {
        ((SurfaceTextureRenderer)blendListener).requestRender();
    }

    @Override
    public void setOperation(BlendItem... items) {
        // The items are ignored; setting an operation here only cancels through the listener.
        blendListener.onCancel();
    }

    public void addText(String text) {
        // Null text adds nothing, and the second constructor argument is left empty.
        if (text != null) {
            TextOverlay textItem = new TextOverlay(text, "");
            addOverlay(textItem, true);
        }
    }

    // Add a sticker overlay for each path
    @Override
    public void addStickers(String[] paths) {
        if (paths != null) {
            for (int index = 0; index < paths.length; index++) {
                StickerOverlay overlay = new StickerOverlay(paths[index], 0);
                // Only the last sticker passes true; for three paths the flags are false, false,
                // true.
                addOverlay(overlay, index == paths.length - 1);
            }
        }
    }

    public void setVideoSize(float width, float height) {
    }

    @Override
    public ZoomablePageView selectOverlay(GestureSource.TouchPoint point) {
        // The overlay under the point is picked. With more than one page, a hit is reordered
        // within pages, and a miss falls back to createOverlay, which returns null here.
        ZoomablePageView src = pickOverlay(pages, point);

        if (pages.size() > 1 && src != null) {
            reorderPages(pages, src);
        }

        if (src == null) {
            src = createOverlay(point);
        }

        // The listener call and redraw fire when the selection changes, and every time for a
        // Drawable2 even if it is already selected. The returned value is null when nothing is
        // hit.
        if ((src != selectedOverlay) || (src instanceof Drawable2)) {
            selectedOverlay = src;
            blendListener.onSourceChanged(selectedOverlay);

            ((SurfaceTextureRenderer)blendListener).requestRender();
        }

        return src;
    }

    protected ZoomablePageView createOverlay(GestureSource.TouchPoint point) {
        return null;
    }

    public List<StickerOverlay> getStickerOverlays() {
        // Both overlay lists are built by filtering pages through AudioInfoLoader.
        return AudioInfoLoader.filterStickers(pages);
    }

    public List<TextOverlay> getTextOverlays() {
        return AudioInfoLoader.filterTexts(pages);
    }
}
