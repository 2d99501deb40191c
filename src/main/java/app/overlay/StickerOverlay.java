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
    public void setEndTime(float offsetX) {
        // Stored as scale, which starts at 1 and is read back through getEndTime.
        scale = offsetX;
    }

    @Override
    public void setStartTime(float offsetY) {
        // Stored as rotation and read back through getStartTime.
        rotation = offsetY;
    }

    @Override
    public float getStartTime() {
        return rotation;
    }

    @Override
    public float getEndTime() {
        return scale;
    }

    @Override
    public int getLayer() {
        return 0;
    }
}
