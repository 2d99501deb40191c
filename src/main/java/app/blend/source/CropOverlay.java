/*
 * A TappableOverlay page built from a photo path, a kind and a texture unit, with fit mode 1.
 */
package app.blend.source;

import android.content.Context;

/**
 * A classic collage cell, filled by the photo at path.
 */
public class CropOverlay extends TappableOverlay {

    public CropOverlay(Context context, int kind, String path, int textureUnit) {
        super(path, kind, textureUnit, 1);
    }
}
