package app.blend.item;

import android.graphics.Bitmap;

/**
 * An aspect ratio (width / height) offered for the picture.
 */
public class ImageOverlay implements BlendItem {
    private final String name;
    private final float aspectRatio;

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

    @Override
    public Bitmap getThumbnail() {
        return null;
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
