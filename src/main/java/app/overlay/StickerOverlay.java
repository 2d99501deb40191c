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
    public void setEndTime(float end) {
        // Stored as endTime, which starts at 1 and is read back through getEndTime.
        endTime = end;
    }

    @Override
    public void setStartTime(float start) {
        // Stored as startTime and read back through getStartTime.
        startTime = start;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    @Override
    public float getEndTime() {
        return endTime;
    }

    @Override
    public int getLayer() {
        return 0;
    }
}
