package app.selector.util;

import app.blend.item.BlendItem;
import app.curve.impl.BorderStyle;

import com.velsavex.corephoto.support.assets.CollageAssets;

import java.util.ArrayList;
import java.util.List;

/**
 * The classic template that a video collage's layout index names: parts * 100 + its index among
 * the classic templates of that many parts, as the template screen counts them.
 */
public class BorderStyleFactory {

    public static BorderStyle create(int layoutIndex, float borderWidth, float borderRadius) {
        List<BorderStyle> styles = new ArrayList<>();
        for (BlendItem item : CollageAssets.loadClassicTemplates()) {
            if (((BorderStyle) item).getOrder() == layoutIndex / 100) {
                styles.add((BorderStyle) item);
            }
        }
        BorderStyle style = styles.get(layoutIndex % 100);
        style.setBorderWidth(borderWidth);
        style.setBorderRadius(borderRadius);
        return style;
    }
}
