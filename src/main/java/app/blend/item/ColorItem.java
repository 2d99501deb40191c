/*
 * A blend item that is only an ARGB colour. createPalette makes one item per palette entry, in
 * order, and the thumbnail is a square filled with the colour. The item has no name, texture,
 * shader code or sort order, so EditableOverlay loads no texture and adds no shader code for it.
 */
package app.blend.item;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain colour for a background or a collage cell.
 */
public class ColorItem implements BlendItem {
    /**
     * Opaque ARGB values, with alpha byte FF, offered in this order.
     */
    private static final int[] PALETTE = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFF795548};
    private final int color;
    private Bitmap thumbnail;

    public ColorItem(int color) {
        this.color = color;
    }

    public static List<BlendItem> createPalette() {
        List<BlendItem> items = new ArrayList<>();
        for (int color : PALETTE) {
            items.add(new ColorItem(color));
        }
        return items;
    }

    public int getColor() {
        return color;
    }

    @Override
    public Bitmap getThumbnail() {
        // Made on first use and then kept; RGB_565 has no alpha channel, so the thumbnail is
        // always opaque.
        if (thumbnail == null) {
            thumbnail = Bitmap.createBitmap(48, 48, Bitmap.Config.RGB_565);
            thumbnail.eraseColor(color);
        }
        return thumbnail;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDescription() {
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
