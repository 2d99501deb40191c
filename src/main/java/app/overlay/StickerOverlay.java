package app.overlay;

import app.filter.gl.RotatedImageFilter;
import app.media.model.params.ClipParams;

/**
 * Sticker image that holds the end (as scale) and the start (as rotation) of its time range.
 */
public class StickerOverlay extends RotatedImageFilter implements ClipParams {

    private float scale = 1;

    private float rotation;

    public StickerOverlay(String path, int position) {
        super(path, position);
    }

    @Override
    public void setSharpness(float offsetX) {
        // Stored as scale, which starts at 1 and is read back through getSharpness.
        scale = offsetX;
    }

    @Override
    public void setTint(float offsetY) {
        // Stored as rotation and read back through getTint.
        rotation = offsetY;
    }

    @Override
    public float getTint() {
        return rotation;
    }

    @Override
    public float getSharpness() {
        return scale;
    }

    @Override
    public int getLayer() {
        return 0;
    }
}
