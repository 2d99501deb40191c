/*
 * Builds a free-collage cell by handing context, kind, path and texture unit unchanged to
 * CropOverlay; it adds nothing else.
 */
package app.blend.source;

import android.content.Context;

/**
 * A cell of a free collage; its part menu has a single type.
 */
public class FPhotoOverlay extends CropOverlay {

    public FPhotoOverlay(Context context, int kind, String path, int textureUnit) {
        super(context, kind, path, textureUnit);
    }
}
