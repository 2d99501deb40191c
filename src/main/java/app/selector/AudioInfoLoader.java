package app.selector;

import app.blend.source.ZoomablePageView;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Media helpers of the video editors.
 */
public class AudioInfoLoader {

    /**
     * The stickers among the pages, in order.
     */
    public static List<StickerOverlay> filterStickers(List<ZoomablePageView> pages) {
        return filter(pages, StickerOverlay.class);
    }

    /**
     * The texts among the pages, in order.
     */
    public static List<TextOverlay> filterTexts(List<ZoomablePageView> pages) {
        return filter(pages, TextOverlay.class);
    }

    private static <T> List<T> filter(List<ZoomablePageView> pages, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ZoomablePageView page : pages) {
            if (type.isInstance(page)) {
                result.add(type.cast(page));
            }
        }
        return result;
    }
}
