package app.overlay;

import app.filter.gl.RotatedLabelFilter;
import app.media.model.params.ClipParams;

/**
 * Text label that holds the end (as scale) and the start (as rotation) of its time range.
 */
public class TextOverlay extends RotatedLabelFilter implements ClipParams {

    private float scale = 1;

    private float rotation;

    public TextOverlay(String text, String extra) {
        super(text, extra);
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
}
