/*
 * Draws a collage whose cells come from a BorderStyle mask: rebuildCollage paints the mask into an
 * ALPHA_8 bitmap, hands it to the stencil renderer and copies its bytes into pixelBuffer for hit
 * testing. drawFrame writes one stencil value per cell level, then fills each cell with its
 * overlay's color and content, and paints the selected area red. Touches go first to the gesture
 * detector, and pickOverlay prefers a hit page and otherwise reads the cell index from the mask.
 * Mask and GL work is queued with queueEvent to run on the GL thread. setCollage must run before
 * the border setters or hit tests, since they use maskCanvas and pixelBuffer.
 */
package editor.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.GestureDetector;
import android.view.MotionEvent;

import editor.gl.BaseGLSV;
import app.blend.callback.BlendListener;
import app.filter.gl.OverlayFilter;
import app.blend.source.CropOverlay;
import app.filter.gl.StencilRenderer;
import app.blend.source.TappableOverlay;
import app.blend.source.EditableOverlay;
import app.blend.source.ZoomablePageView;
import editor.gl.gesture.GestureSource.TouchPoint;
import app.blend.item.BlendItem;
import app.curve.impl.AbstractCurve;
import app.curve.impl.BorderStyle;
import app.photo.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Collages
 */
public class CollageGLSV extends BaseOverlayGLSV {
    /**
     * Handles double taps and confirmed single taps before the base touch handling runs.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureHandler());
    /**
     * Number of cell levels, set at the end of rebuildCollage; while it is 0, drawFrame draws
     * nothing.
     */
    protected int stencilLevels;
    /**
     * Index of the highlighted cell, or -1 for none; it drives both the mask highlight and the red
     * stencil pass.
     */
    protected int selectedIndex;
    protected BorderStyle collageRenderer;
    /**
     * ALPHA_8 mask with one byte per pixel, recreated by every rebuildCollage.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * Translation and scale last applied to maskCanvas by applyBorderWidth; they are reset to 0, 0
     * and 1 with each new canvas.
     */
    private float offsetX = 0, offsetY = 0;
    private float scale = 1f;
    /**
     * Selection saved by clearOverlays, so that setSelectedText and applySelectedText can pick
     * that cell again.
     */
    private int lastSelectedIndex;
    /**
     * Multiplier from surface size to mask size; nothing in this class changes it from 1.
     */
    private float density = 1.0f;
    protected OverlayFilter fillRenderer;
    protected StencilRenderer stencilRenderer;
    /**
     * Copy of the mask bytes, read by overlayIndexAt.
     */
    private ByteBuffer pixelBuffer;
    /**
     * Set when pickOverlay returns the already selected crop overlay; a confirmed single tap on
     * the same cell then clears the selection.
     */
    private boolean selectionPending;

    public CollageGLSV(Context context, BlendListener listener, StringBuilder trace) {
        super(context, listener, trace);
        // Default corner radius, with no cell selected.
        borderRadius = 0.05f;
        selectedIndex = -1;
    }

    /**
     * 重设 Collage 所有样式信息
     *
     * @param sizeMayChange 是否需要重新分配像素缓冲区
     */
    public void setCollage(BorderStyle curve, final boolean sizeMayChange) {
        // Compared by reference, so passing the same BorderStyle again tells overlays the layout
        // is unchanged.
        boolean collageChanged = collageRenderer != curve;
        this.collageRenderer = curve;

        // Dimensions are set on the caller's thread; the queued event rebuilds the mask first and
        // then refits the overlay frames.
        final int width = (int) (surfaceWidth * density);
        final int height = (int) (surfaceHeight * density);
        collageRenderer.setDimensions(width, height);

        queueEvent(() -> {
            rebuildCollage(sizeMayChange, false);
            updateOverlayStates(collageChanged);
        });
    }

    /**
     * 添加 Overlay
     */
    @Override
    public void addOverlays(String... paths) {
        // Unlike the other editors, this picks no primaryOverlay; a null array adds nothing.
        if (paths != null) {
            for (String path : paths) {
                CropOverlay overlay = new CropOverlay(getContext(), 0, path, 0);
                overlays.add(overlay);
            }
        }
    }

    /**
     * 设置当前 Surface 的 Operation
     *
     * @param operations 操作混合
     */
    @Override
    public void setOperation(final BlendItem... operations) {
        Logger.log("CmGLSV", " setOperation: ");
        // onFinish is called at once on the caller's thread, and onCancel only at the end of the
        // queued GL work, after every overlay has the new sources.
        blendListener.onFinish();
        queueEvent(() -> {
            for (int i = 0; i < overlays.size(); i++) {
                EditableOverlay overlay = (EditableOverlay) overlays.get(i);
                // The first overlay takes the operations directly; the others take them with a
                // false flag and then copy the first overlay's isCentered value.
                if (i == 0) {
                    overlay.setSources(operations);
                } else {
                    overlay.setSources(false, operations);
                    overlay.setCentered(((EditableOverlay) overlays.get(0)).isCentered());
                }
            }
            requestRender();
            blendListener.onCancel();
        });
    }

    /**
     * 设置 Selected Overlay Text
     */
    public void setSelectedText(String text) {
        // Acts only when lastSelectedIndex, saved by clearOverlays, is a valid index, and restores
        // that cell as selected.
        if (lastSelectedIndex >= 0 && lastSelectedIndex < overlays.size()) {
            selectedIndex = lastSelectedIndex;
            selectedOverlay = overlays.get(selectedIndex);
            if (selectedOverlay != null) {
                // The texture is marked unloaded and the crop unlocked after the label is set;
                // applySelectedText does the same steps but sets the label last.
                selectedOverlay.setLabel(text);
                ((EditableOverlay) selectedOverlay).setTextureLoaded(false);
                ((CropOverlay) selectedOverlay).setLocked(false);
                blendListener.onSourceChanged(selectedOverlay);
            }
        }
    }

    /**
     * 重设 Collage 边框弧度
     *
     * @param radius 弧度
     */
    @Override
    public void setBorderRadius(float radius) {
        // Only the value is stored here; redraw, on the GL thread, passes it and the border width
        // to the collage and reloads the stencil mask.
        this.borderRadius = radius;
        queueEvent(this::redraw);
    }

    /**
     * 重设 Collage 边框宽度
     *
     * @param width 宽度
     */
    @Override
    public void setBorderWidth(float width) {
        // maskCanvas must already exist, so a collage has to have been built first. The canvas is
        // shifted on the GL thread, which also draws with it, before the mask is redrawn.
        this.borderWidth = width;
        queueEvent(() -> {
            applyBorderWidth(width);
            redraw();
        });
    }

    /**
     * Overlay 是否可以旋转 (编辑)
     *
     * @param enable 旋转
     */
    @Override
    public void setEnableOverlayRotate(boolean enable) {
        // Applies to every page at once, on the caller's thread.
        overlayRotateEnabled = enable;
        for (ZoomablePageView pageSource : pages) {
            pageSource.setRotationEnabled(enable);
        }
    }

    /**
     * 交换两个 Overlay
     *
     * @param src 交换 Overlay 序列
     */
    @Override
    public void swapOverlays(int src, int dest) {
        // Both indices must be valid, or Collections.swap throws; afterwards the overlay that was
        // at src sits at dest and becomes selectedOverlay.
        Collections.swap(overlays, src, dest);
        selectedOverlay = overlays.get(dest);
        ((CropOverlay) overlays.get(src)).setLocked(false);
        ((CropOverlay) overlays.get(dest)).setLocked(false);
        // Every overlay is refitted to the bounds of its new cell, with collageChanged false.
        updateOverlayStates(false);
    }

    /**
     * 为空 Overlay 添加文本
     *
     * @param texts 文本内容
     */
    @Override
    public void setOverlayTexts(String[] texts) {
        // Texts go to empty overlays in list order: with three empty overlays and two texts, the
        // first two get labels and the third keeps none. texts must not be null.
        int textIndex = 0;
        for (ZoomablePageView overlay : overlays) {
            if (overlay.getContent() == null && textIndex < texts.length) {
                overlay.setLabel(texts[textIndex]);
                ((EditableOverlay) overlay).setTextureLoaded(false);
                ((CropOverlay) overlay).setLocked(false);
                textIndex++;
            }
        }
        // The listener hears about the selected overlay whether or not it received a text.
        if (selectedIndex != -1) {
            ZoomablePageView overlay = overlays.get(selectedIndex);
            blendListener.onSourceChanged(overlay);
        }
    }

    /**
     * @return 空 Overlay 数量
     */
    @Override
    public int getNumOfEmptyOverlays() {
        // Counts overlays with null content, the same test setOverlayTexts uses to pick its
        // targets.
        int num = 0;
        for (ZoomablePageView overlay : overlays) {
            if (overlay.getContent() == null) {
                num += 1;
            }
        }
        return num;
    }

    /**
     * 设置 Selected Overlay Text
     */
    public void applySelectedText(String text) {
        // Same steps as setSelectedText, except the label is set after the texture and lock flags.
        if (lastSelectedIndex >= 0 && lastSelectedIndex < overlays.size()) {
            selectedIndex = lastSelectedIndex;
            selectedOverlay = overlays.get(selectedIndex);
            if (selectedOverlay != null) {
                ((EditableOverlay) selectedOverlay).setTextureLoaded(false);
                ((CropOverlay)selectedOverlay).setLocked(false);
                selectedOverlay.setLabel(text);
                blendListener.onSourceChanged(selectedOverlay);
            }
        }
    }

    @Override
    public RectF getViewPort() {
        // Returns the bounds of the selected cell's path, or null when no valid cell is selected;
        // collageRenderer must be an AbstractCurve here.
        if (selectedIndex >= 0 && selectedIndex < overlays.size()) {
            return ((AbstractCurve) collageRenderer).getPathBounds(selectedIndex);
        } else return null;
    }

    /**
     * 初始化 Renderers
     */
    @Override
    protected void initRenderers() {
        // The stencil and fill renderers are created and initialised before the base renderers.
        stencilRenderer = new StencilRenderer();
        stencilRenderer.init();

        fillRenderer = new OverlayFilter();
        fillRenderer.init();

        super.initRenderers();
    }

    /**
     * Touch 事件
     *
     * @param event Touch Event
     * @return 是否需要请求 Touch 事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler runs only when the gesture detector does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Frame 渲染
     * Collage 会用到 Stencil 模版缓冲区
     */
    @Override
    protected void drawFrame() {
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
        GLES20.glClearColor(0.25f, 0.25f, 0.25f, 1f);
        // Nothing is drawn until rebuildCollage has set a nonzero level count.
        if (stencilLevels == 0) return;

        filter.render();

        // The stencil is cleared to 0, so pixels outside every cell match no level.
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        GLES20.glClearStencil(0);
        GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);

        // Color and depth writes are off, so these passes change only the stencil buffer.
        GLES20.glColorMask(false, false, false, false);
        GLES20.glDepthMask(false);
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);

        // Each pass writes stencil value i wherever the stencil renderer draws at level i/256, so
        // cell i-1 ends up with stencil value i, matching overlayIndexAt's byte-minus-one rule.
        for (int i = 1; i <= stencilLevels; i++) {
            GLES20.glStencilFunc(GLES20.GL_ALWAYS, i, 0xFFFFFFFF);
            GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);
            stencilRenderer.setLevel(i * 1f / 256f);
            stencilRenderer.render();
        }

        // The selected area is re-tagged with the fixed value 10 on top of the cell levels, and
        // the red pass below fills exactly those pixels.
        if (selectedIndex != -1 && !suppressSelection) {
            GLES20.glStencilFunc(GLES20.GL_ALWAYS, 10, 0xFFFFFFFF);
            GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);
            stencilRenderer.setLevel(10f / 256f);
            stencilRenderer.render();
        }

        // From here on the stencil is only tested and never changed.
        GLES20.glColorMask(true, true, true, true);
        GLES20.glDepthMask(true);
        fillRenderer.setColor(Color.GRAY);
        // Every level first gets a gray fill; levels that have an overlay are then filled with
        // that overlay's color, and the overlay is drawn if it has content, all clipped to stencil
        // value i. Levels beyond the overlay count stay gray.
        for (int i = 1; i <= stencilLevels; i++) {
            GLES20.glStencilFunc(GLES20.GL_EQUAL, i, 0xFFFFFFFF);
            GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
            fillRenderer.render();
            if (i - 1 < overlays.size()) {
                CropOverlay overlay = (CropOverlay) overlays.get(i - 1);
                fillRenderer.setColor(overlay.getColor());
                fillRenderer.render();
                if (overlay.getContent() != null) {
                    overlay.render();
                }
            }
        }

        if (selectedIndex != -1 && !suppressSelection) {
            GLES20.glStencilFunc(GLES20.GL_EQUAL, 10, 0xFFFFFFFF);
            GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
            fillRenderer.setColor(Color.RED);
            fillRenderer.render();
        }

        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    }

    /**
     * On the GL thread, repaints the mask with the highlight for selectedIndex and reloads it into
     * the stencil renderer; the canvas border transform is kept, and pixelBuffer is not recopied,
     * so hit testing still reads the last rebuilt mask.
     */
    private void queueRedraw() {
        queueEvent(() -> {
            final int width = (int) (surfaceWidth * density);
            final int height = (int) (surfaceHeight * density);
            collageRenderer.draw(maskCanvas);
            if (selectedIndex != -1) {
                collageRenderer.drawHighlight(maskCanvas, selectedIndex, (int) (highlightWidth * density));
            }
            stencilRenderer.resize(width, height);
            stencilRenderer.setMaskBitmap(maskBitmap);
            stencilRenderer.onSurfaceChanged((int) surfaceWidth, (int) surfaceHeight);
        });
    }

    /**
     * Runs on the GL thread when queued by the border setters: it passes the border width and
     * radius to the collage, repaints the mask through the current canvas transform without a
     * highlight, reloads the stencil mask and requests a render.
     */
    private void redraw() {
        final int width = (int) (surfaceWidth * density);
        final int height = (int) (surfaceHeight * density);
        collageRenderer.setBorderWidth(borderWidth);
        collageRenderer.setBorderRadius(borderRadius);
        collageRenderer.draw(maskCanvas);
        stencilRenderer.resize(width, height);
        stencilRenderer.setMaskBitmap(maskBitmap);
        stencilRenderer.onSurfaceChanged((int) surfaceWidth, (int) surfaceHeight);
        requestRender();
    }

    /**
     * Called from the event queued in setCollage and directly from setSurfaceSize; it is
     * synchronized.
     */
    private synchronized void rebuildCollage(boolean sizeMayChange, boolean newSurface) {
        int width = (int) (surfaceWidth * density);
        int height = (int) (surfaceHeight * density);
        if (collageRenderer == null) return;

        collageRenderer.setBorderWidth(borderWidth);
        collageRenderer.setBorderRadius(borderRadius);
        // Only a surface change updates the collage dimensions here; setCollage sets them itself
        // before queuing.
        if (newSurface) {
            collageRenderer.setDimensions(width, height);
        }
        Logger.log("CmGLSV", "setCollage() width:" + width + " height:" + height + " sizeMayChange:" + sizeMayChange);

        // The previous mask is recycled before a mask of the current size replaces it.
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        maskBitmap.setHasAlpha(true);
        maskCanvas = new Canvas(maskBitmap);

        // A new canvas has no transform, so the tracked offset and scale are reset before
        // applyBorderWidth applies the full border transform.
        offsetY = 0;
        offsetX = 0;
        scale = 1;
        applyBorderWidth(borderWidth);

        collageRenderer.draw(maskCanvas);
        if (selectedIndex != -1) {
            collageRenderer.drawHighlight(maskCanvas, selectedIndex, highlightWidth);
        }

        // ALPHA_8 stores one byte per pixel, so width*height bytes hold the mask, for example
        // 921600 for 720x1280. The old buffer is reused only when sizeMayChange is false, and
        // clear rewinds it so the copy starts at byte 0.
        if (pixelBuffer == null || sizeMayChange) {
            pixelBuffer = ByteBuffer.allocate(width * height);
        } else {
            ((Buffer) pixelBuffer).clear();
        }

        maskBitmap.copyPixelsToBuffer(pixelBuffer);
        stencilRenderer.resize(width, height);
        stencilRenderer.setMaskBitmap(maskBitmap);
        stencilRenderer.onSurfaceChanged(width, height);
        // The level count is set last, so drawFrame stays empty until the mask is ready.
        stencilLevels = collageRenderer.getStencilLevels();
    }

    /**
     * Shrinks and centres the mask drawing by the border fraction: on a new canvas with a 1000x800
     * surface and a width of 0.1, it translates by 50, 40 and scales by 0.9. Later calls translate
     * by the difference from the stored offset and scale by the ratio to the stored scale.
     */
    private void applyBorderWidth(float width) {
        float borderW = surfaceWidth * width / 2 * density;
        float borderH = surfaceHeight * width / 2 * density;
        float scaleRatio = 1 - width;
        maskCanvas.translate(borderW - offsetX, borderH - offsetY);
        maskCanvas.scale(scaleRatio / scale, scaleRatio / scale);
        offsetX = borderW;
        offsetY = borderH;
        scale = scaleRatio;
    }

    /**
     * Reads the mask byte at row-major position y*width+x: on a 720-wide surface, point (10, 2)
     * reads byte 1450, and a stored value of 3 means overlay 2. A 0 byte gives -1, and a position
     * past the limit gives 0xfffffffe, which is -2 as an int; neither is a list index.
     */
    private int overlayIndexAt(int x, int y) {
        int dX = (int) (x * density);
        int dY = (int) (y * density);
        int pos = (int) (dY * surfaceWidth * density + dX);

        // one byte per pixel in the ALPHA_8 mask
        return pos < pixelBuffer.limit() ? (pixelBuffer.get(pos) & 0xff) - 1 : 0xfffffffe;
    }

    /**
     * 刷新所有 Overlay 的区域
     */
    private void updateOverlayStates(boolean collageChanged) {
        // Overlay i is fitted to the bounds of collage path i, with collageChanged passed through
        // unchanged.
        if (collageRenderer == null) return;
        for (int i = 0; i < overlays.size(); i++) {
            ((CropOverlay) overlays.get(i)).updateFrame(((AbstractCurve) collageRenderer).getPathBounds(i), collageChanged, density);
        }
    }

    /**
     * 设置 Surface 大小
     *
     * @param width  Viewport width
     * @param height Viewport height
     */
    @Override
    public void setSurfaceSize(int width, int height) {
        // Rebuilds the mask at the new size and lets the base class handle the size, then restores
        // the previous surface size fields and rebuilds again with them.
        float oldWidth = surfaceWidth;
        float oldHeight = surfaceHeight;
        surfaceWidth = width;
        surfaceHeight = height;
        rebuildCollage(true, true);
        super.setSurfaceSize(width, height);

        surfaceWidth = oldWidth;
        surfaceHeight = oldHeight;
        rebuildCollage(true, true);
    }

    /**
     * 清除当前选中
     */
    @Override
    public void clearOverlays() {
        // Saves the selection before clearing it; the mask is repainted without a highlight only
        // if a cell was selected.
        lastSelectedIndex = selectedIndex;
        if (selectedIndex != -1) {
            selectedIndex = -1;
            queueRedraw();
        }
        super.clearOverlays();
    }

    /**
     * Touch Overlay
     */
    @Override
    public ZoomablePageView pickOverlay(TouchPoint touchPoint) {
        // Pages are tested first; a hit page is moved by reorderPages when there is more than one
        // page, and it clears any cell selection.
        ZoomablePageView page = pickOverlay(pages, touchPoint);
        if (pages.size() > 1 && page != null) {
            reorderPages(pages, page);
        }
        // When no page is hit, the mask byte under the touch picks the cell, and the highlight is
        // redrawn only when the index changes; a touch outside every cell clears the selection.
        if (page == null) {
            final int index = overlayIndexAt((int) touchPoint.getX(), (int) touchPoint.getY());
            if (index >= 0 && index < overlays.size()) {
                page = overlays.get(index);
                if (selectedIndex != index) {
                    selectedIndex = index;
                    queueRedraw();
                    requestRender();
                }
            } else if (selectedIndex != -1) {
                selectedIndex = -1;
                queueRedraw();
                requestRender();
            }
        } else if (selectedIndex != -1) {
            selectedIndex = -1;
            queueRedraw();
            requestRender();
        }
        // A newly picked overlay replaces the old one, which is deselected if tappable; a crop
        // overlay gets the cell index, and the listener is told. Picking the same crop overlay
        // again sets selectionPending instead.
        if (page != selectedOverlay) {
            if (selectedOverlay instanceof TappableOverlay) {
                ((TappableOverlay) selectedOverlay).deselect();
            }
            selectedOverlay = page;
            if (page instanceof CropOverlay) {
                ((CropOverlay) page).setIndex(selectedIndex);
            }
            blendListener.onSourceChanged(selectedOverlay);
            requestRender();
            selectionPending = false;
        } else if (selectedOverlay != null) {
            if (selectedOverlay instanceof CropOverlay) {
                selectionPending = true;
            }
        }
        return page;
    }

    /**
     * Receives the gestures the detector recognises, before touches reach the base class.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap opens a tappable selected overlay for editing and consumes the event.
            Logger.log("CmGLSV", "onDoubleTap() selectedOverlay:" + selectedOverlay);
            if (selectedOverlay != null && selectedOverlay instanceof TappableOverlay) {
                ((TappableOverlay) selectedOverlay).editWith(CollageGLSV.this);
                return true;
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap on the already selected cell, after pickOverlay has set
            // selectionPending, deselects it, clears the selection and reports null to the
            // listener; every confirmed single tap is consumed.
            final int index = overlayIndexAt((int) e.getX(), (int) e.getY());
            if (index == selectedIndex && selectionPending) {
                if (selectedOverlay != null && selectedOverlay instanceof TappableOverlay) {
                    ((TappableOverlay) selectedOverlay).deselect();
                }
                clearOverlays();
                requestRender();
                selectionPending = false;
                blendListener.onSourceChanged(null);
            }
            return true;
        }
    }

}
