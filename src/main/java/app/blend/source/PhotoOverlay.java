/*
 * Builds a photo-collage cell by passing every constructor argument straight to CropOverlay; the
 * class adds no state or behaviour of its own.
 */
package app.blend.source;

import android.content.Context;

/**
 * A cell of a photo collage; its part menu offers swap, camera and gallery.
 */
public class PhotoOverlay extends CropOverlay {

    public PhotoOverlay(Context context, int kind, String path, int textureUnit) {
        super(context, kind, path, textureUnit);
    }
}
