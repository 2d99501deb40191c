package app.overlay;

import app.filter.gl.RotatedLabelFilter;
import app.media.model.params.ClipParams;

/**
 * Text label that holds the start (as tint) and the end (as sharpness) of its time range.
 */
public class TextOverlay extends RotatedLabelFilter implements ClipParams {

    private float endTime = 1;

    private float startTime;

    public TextOverlay(String text, String extra) {
        super(text, extra);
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
}
