/*
 * Contract for a selectable blend option: display text, a thumbnail or thumbnail path, texture
 * paths, a sort order and optional GLSL shader text.
 */
package app.blend.item;

import android.graphics.Bitmap;

public interface BlendItem {
    String getName();
    String getDescription();
    Bitmap getThumbnail();
    String getThumbnailPath();
    String[] getTexturePaths();
    int getSortOrder();

    String getShaderCode();
}
