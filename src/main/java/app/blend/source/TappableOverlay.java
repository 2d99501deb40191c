/*
 * Keeps a collage cell's blend item, list position, collage part, lock flag and fill colour, and
 * limits its drawing to a frame given in surface pixels. updateFrame must run before render for
 * that limit to apply: it divides the mask bounds by density into frame, sizes the view to the
 * frame and calls reset when the layout changed. render draws inside a GL viewport set to the
 * frame and then restores the full surface. bindTexture and setBitmap expose or replace the
 * texture that render would otherwise load from the label.
 */
package app.blend.source;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.blend.gl.RenderInitializer;
import app.blend.item.BlendItem;
import editor.gl.BaseGLSV;

/**
 * A collage cell: drawn inside its own rect of the surface, it carries the blend item applied to
 * it, its place in the collage and, once edited, the bitmap the edit produced.
 */
public class TappableOverlay extends EditableOverlay {
    /**
     * Cell bounds in surface pixels, y down. The rect is empty until updateFrame, and while it is
     * empty render draws over the whole surface.
     */
    private final RectF frame = new RectF();
    private BlendItem blendItem;
    private int index;
    private int partIndex;
    /**
     * While true, applyTransform rejects every gesture before the parent sees it.
     */
    private boolean locked;
    /**
     * Opaque dark grey in ARGB until setColor changes it.
     */
    private int color = 0xFF313131;

    public TappableOverlay(String label, int kind, int textureUnit, int fitMode) {
        super(label, kind, textureUnit, fitMode);
    }

    /**
     * A double tap: the view's listener opens the cell's editor.
     */
    public void editWith(BaseGLSV view) {
        view.getBlendListener().onSourceSelected(this);
    }

    /**
     * Another cell was picked. The view draws the selection outline, so the cell holds no
     * selection state to clear.
     */
    public void deselect() {
    }

    public BlendItem getBlendItem() {
        return blendItem;
    }

    public void setBlendItem(BlendItem blendItem) {
        this.blendItem = blendItem;
    }

    /**
     * Returns the same field as getBlendItem, because a cell holds only one blend item.
     */
    public BlendItem getSelectedBlend() {
        return blendItem;
    }

    public boolean hasImage() {
        // True as soon as the inherited getContent is non-null.
        return getContent() != null;
    }

    /**
     * Binds the cell's image on its unit for an off-screen pass and returns the texture id.
     */
    public int bindTexture() {
        // A render runs first when needed, so the texture is loaded and textureId is set before it
        // is bound.
        if (!textureLoaded) {
            render();
        }
        // Binds on the cell's own unit, GL_TEXTURE0 plus textureUnit, and leaves that unit active
        // for the caller.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        return textureId;
    }

    /**
     * Shows the bitmap (an edit of the image) instead of the label's image. GL thread.
     */
    public void setBitmap(Bitmap bitmap) {
        // The old texture is freed first. Setting textureLoaded to true means bindTexture won't
        // call render to load the label's image over this bitmap.
        RenderInitializer.deleteTexture(textureId);
        textureId = RenderInitializer.loadTexture(bitmap);
        textureLoaded = true;
    }

    /**
     * The place in the view's list of cells.
     */
    public int getOutputId() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The collage part the cell's image belongs to.
     */
    public int getOverlayId() {
        return partIndex;
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The fill under the image.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Places the cell on the mask bounds of its region (mask pixels, density times the view's).
     */
    public void updateFrame(RectF maskBounds, boolean layoutChanged, float density) {
        // Example: mask bounds (0, 0, 600, 400) at density 2 give a frame of (0, 0, 300, 200).
        frame.set(maskBounds.left / density, maskBounds.top / density,
                maskBounds.right / density, maskBounds.bottom / density);
        // The view is sized to the cell, not to the whole surface.
        resizeView(frame.width(), frame.height());
        if (layoutChanged) {
            // Only a changed layout calls reset; a plain re-measure keeps the current state.
            reset();
        }
    }

    @Override
    protected boolean applyTransform(float tx, float ty, float scale, float rotation, int gestureMode) {
        // A locked cell returns false without passing the gesture on; otherwise the parent
        // decides.
        return !locked && super.applyTransform(tx, ty, scale, rotation, gestureMode);
    }

    @Override
    public void render() {
        // With no frame, or no measured surface, there is nothing to clip to, so the cell draws
        // with whatever viewport is current.
        if (frame.isEmpty() || getSurfaceHeight() == 0) {
            super.render();
            return;
        }
        // GL counts y from the bottom of the surface.
        GLES20.glViewport((int) frame.left, (int) (getSurfaceHeight() - frame.bottom),
                (int) frame.width(), (int) frame.height());
        // Example: on a surface 1000 pixels high, a frame from top 100 to bottom 400 gives
        // viewport y 600 and height 300.
        super.render();
        // Restores the full-surface viewport so that later draws aren't clipped to this cell.
        GLES20.glViewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
    }
}
