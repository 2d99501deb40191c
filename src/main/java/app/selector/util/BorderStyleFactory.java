/*
 * Looks up a collage template by its encoded index and applies the requested border to it.
 */
package app.selector.util;

import app.curve.impl.BorderStyle;

import com.velsavex.corephoto.support.assets.CollageAssets;

/**
 * The classic template of a video collage, from the layout index its editor sends.
 */
public class BorderStyleFactory {

    /**
     * layoutIndex is parts * 100 + the template's index among those of that many parts; the
     * border's width and radius are fractions of the width.
     */
    public static BorderStyle create(int layoutIndex, float borderWidth, float borderRadius) {
        // e.g. layoutIndex 302 takes item 2 from the default list for 3 parts.
        BorderStyle style = (BorderStyle) CollageAssets.getDefaultItems(layoutIndex / 100).get(layoutIndex % 100);
        style.setBorderWidth(borderWidth);
        style.setBorderRadius(borderRadius);
        return style;
    }
}
