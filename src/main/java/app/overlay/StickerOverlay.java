package app.overlay;

import app.filter.gl.RotatedImageFilter;
import app.media.model.params.ClipParams;

/**
 * Sticker image that holds the start (as tint) and the end (as sharpness) of its time range.
 */
public class StickerOverlay extends RotatedImageFilter implements ClipParams {

    private float endTime = 1;

    private float startTime;

    public StickerOverlay(String path, int position) {
        super(path, position);
    }

    @Override
    public void setSharpness(float end) {
        // Stored as endTime, which starts at 1 and is read back through getSharpness.
        endTime = end;
    }

    @Override
    public void setTint(float start) {
        // Stored as startTime and read back through getTint.
        startTime = start;
    }

    @Override
    public float getTint() {
        return startTime;
    }

    @Override
    public float getSharpness() {
        return endTime;
    }

    @Override
    public int getLayer() {
        return 0;
    }
}
