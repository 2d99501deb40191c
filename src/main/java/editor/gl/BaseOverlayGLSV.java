/*
 * Each frame is drawn in layers, from the back: the background filter, then primaryOverlay, then
 * the other overlays, then whatever the subclass draws in renderPreview, and last the pages over
 * the whole surface. Changes to sources are queued onto the view's event queue and followed by a
 * redraw. The filter, overlays, pages and surface size come from BaseGLSV. Subclasses hook in
 * through onPreviewSurfaceCreated, renderPreview and onReset, which do nothing here.
 */
package editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.blend.callback.BlendListener;
import app.blend.item.BlendItem;
import app.blend.source.EditableOverlay;
import app.blend.source.ZoomablePageView;
import app.filter.gl.OverlayFilter;

/**
 * A surface with one main item, primaryOverlay, drawn over the background filter; previews draw
 * their own content in renderPreview.
 */
public class BaseOverlayGLSV extends BaseGLSV {
    /**
     * May be null; drawFrame, setOperation and releaseGl all skip it then. It may also sit in
     * overlays, where drawFrame skips it so it is not drawn twice.
     */
    protected EditableOverlay primaryOverlay;
    protected int previewWidth;
    protected int previewHeight;

    public BaseOverlayGLSV(Context context, BlendListener listener, StringBuilder trace) {
        super(context, listener, trace);
    }

    @Override
    protected void onSurfaceCreated() {
        // Surface creation only forwards to the preview hook, so a subclass overrides
        // onPreviewSurfaceCreated rather than this method.
        onPreviewSurfaceCreated();
    }

    protected void onPreviewSurfaceCreated() {
    }

    protected void renderPreview() {
    }

    protected void onReset() {
    }

    /**
     * Puts every item back to its first placement.
     */
    public void reset() {
        // Overlays are reset, then pages, then onReset runs, so a subclass hook already sees every
        // item back at its first placement.
        for (ZoomablePageView item : overlays) {
            item.reset();
        }
        for (ZoomablePageView item : pages) {
            item.reset();
        }
        onReset();
    }

    public void addStickers(String[] paths) {
    }

    /**
     * The listener hears onFinish before the work is queued and onCancel once it has run.
     */
    @Override
    public void setOperation(final BlendItem... items) {
        blendListener.onFinish();
        // The sources are swapped inside the queued event. Because of that, onCancel reaches the
        // listener only after the overlay has its new items and a render has been asked for.
        queueEvent(() -> {
            if (primaryOverlay != null) {
                primaryOverlay.setSources(items);
            }
            requestRender();
            blendListener.onCancel();
        });
    }

    /**
     * An item goes to the background filter; without one, value is the background colour.
     */
    @Override
    public void setOperation(final BlendItem item, int value) {
        // A null item selects the colour path.
        if (item != null) {
            queueEvent(() -> {
                filter.setSources(item);
                requestRender();
            });
        } else {
            ((OverlayFilter) filter).setColor(value);
            requestRender();
        }
    }

    @Override
    protected void drawFrame() {
        // The surface size is held as floats; the cast truncates it, so a width of 300.7 becomes a
        // 300-pixel viewport.
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.render();
        if (primaryOverlay != null) {
            primaryOverlay.render();
        }
        for (ZoomablePageView item : overlays) {
            if (item != primaryOverlay) {
                item.render();
            }
        }
        // renderPreview may set its own viewport, so the full-surface viewport is set again before
        // the pages are drawn over everything.
        renderPreview();
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
        for (ZoomablePageView item : pages) {
            item.render();
        }
    }

    @Override
    protected void releaseGl() {
        if (primaryOverlay != null) {
            primaryOverlay.release();
        }
        super.releaseGl();
    }
}
