/*
 * A blend item carrying a name and a width-to-height ratio, with a thumbnail that pictures the
 * ratio. It has no texture, shader code or description, so its only use to other code is the
 * chosen ratio.
 */
package app.blend.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An aspect ratio (width / height) offered for the picture.
 */
public class ImageOverlay implements BlendItem {
    private final String name;
    private final float aspectRatio;
    private Bitmap thumbnail;

    public ImageOverlay(String name, float aspectRatio) {
        this.name = name;
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * A light rectangle of the ratio on a dark square.
     */
    @Override
    public Bitmap getThumbnail() {
        if (thumbnail == null) {
            int size = 48;
            // The longer side spans 40 of the 48 pixels: a ratio of 1.78 (16:9) gives 40 by
            // round(22.5) = 23, and 0.75 (3:4) gives 30 by 40.
            int width = aspectRatio >= 1 ? size - 8 : Math.round((size - 8) * aspectRatio);
            int height = aspectRatio >= 1 ? Math.round((size - 8) / aspectRatio) : size - 8;
            thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            thumbnail.eraseColor(0xFF424242);
            Paint paint = new Paint();
            paint.setColor(0xFFEEEEEE);
            // Offsets of (48 - side) / 2 centre the rectangle, e.g. from 4 to 44 for a side of 40.
            new Canvas(thumbnail).drawRect((size - width) / 2f, (size - height) / 2f, (size + width) / 2f, (size + height) / 2f, paint);
        }
        return thumbnail;
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public String[] getTexturePaths() {
        return new String[0];
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public String getShaderCode() {
        return null;
    }
}
