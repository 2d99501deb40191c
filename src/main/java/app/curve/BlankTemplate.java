/*
 * Stands for an empty template. It reports nothing filled or enabled, has no name, description,
 * paths or shader, and returns zero for both orders. Its only content is a square thumbnail,
 * created at the current size on the first request and cached after that.
 */
package app.curve;

import android.graphics.Bitmap;

/**
 * The plain tile that opens the free collage, with no photos picked in advance.
 */
public class BlankTemplate implements CurveState {
    /**
     * Edge of the thumbnail in pixels. It must be set before the first getThumbnail, because the
     * cached bitmap isn't rebuilt when the size changes.
     */
    private int size = 120;
    private Bitmap thumbnail;

    @Override
    public Bitmap getThumbnail() {
        if (thumbnail == null) {
            thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            // Filled with the same opaque grey that a collage cell uses as its default fill.
            thumbnail.eraseColor(0xFF313131);
        }
        return thumbnail;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * No photo is picked before the editor opens.
     */
    @Override
    public int getOrder() {
        return 0;
    }

    /**
     * Ignored, so the tile never reports itself as filled.
     */
    @Override
    public void setFilled(boolean filled) {
    }

    @Override
    public boolean isFilled() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public String[] getTexturePaths() {
        // An empty array rather than null, so a loop over it runs zero times.
        return new String[0];
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public String getShaderCode() {
        return null;
    }
}
