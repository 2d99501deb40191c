/*
 * A menu entry holding only a title, an icon asset path and an id; every other BlendItem method
 * returns null, an empty array or 0. The controller reads getId to choose what a tap does, and the
 * icon is found through getThumbnailPath, never getThumbnail.
 */
package app.photo.core.gl.blend.menu;

import android.graphics.Bitmap;

/**
 * A menu entry shown by its icon, an asset under menus/.
 */
public class MenuItem2 implements MenuItemData {
    private final String title;
    private final String iconPath;
    private final int id;

    public MenuItem2(String title, String iconPath, int id) {
        this.title = title;
        this.iconPath = iconPath;
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return title;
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
        return iconPath;
    }

    @Override
    public String[] getTexturePaths() {
        // A new empty array each call, never null.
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
