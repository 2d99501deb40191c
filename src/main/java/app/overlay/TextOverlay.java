package app.overlay;

import app.filter.gl.RotatedLabelFilter;
import app.media.model.params.ClipParams;

/**
 * Text label whose offset setters hold a scale and a rotation.
 */
public class TextOverlay extends RotatedLabelFilter implements ClipParams {

    private float scale = 1;

    private float rotation;

    public TextOverlay(String text, String extra) {
        super(text, extra);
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

    @Override
    public void setOffsetX(float offsetX) {
        // Stored as scale, which starts at 1 and is read back through getSharpness.
        scale = offsetX;
    }

    @Override
    public void setOffsetY(float offsetY) {
        // Stored as rotation and read back through getTint.
        rotation = offsetY;
    }
}
