/*
 * Declares what an overlay editor offers callers: media selection, border width and radius, access
 * to sticker, text, page and clip lists, reordering, filling of empty slots and redraw requests.
 * It fixes no state and no call order, so each implementer defines both.
 */
package app.camera.view;

import app.blend.item.BlendItem;
import app.blend.source.ZoomablePageView;
import app.curve.BorderedCurve;
import app.media.model.TrackClip;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;

import java.util.List;

/**
 * Editing surface for text and sticker overlays, border settings, swapping parts, clips and empty
 * slots.
 */
public interface OverlayEditor {
    void setSelectedMedia(String path, boolean video);

    void setBorderWidth(float width);

    void setBorderRadius(float radius);

    float getBorderWidth();

    float getBorderRadius();

    BorderedCurve getLayout();

    void clearOverlays();

    void addStickers(String[] list);

    void addText(String text);

    List<StickerOverlay> getStickerOverlays();

    List<TextOverlay> getTextOverlays();

    List<ZoomablePageView> getOverlays();

    List<TrackClip> getItems();

    /**
     * Both arguments are positions in the overlay list.
     */
    void swapOverlays(int src, int dest);

    int getWidth();

    int getHeight();

    void addOperation(BlendItem item, int index);

    void fillEmptySlots(List<MediaItem> items);

    void setImagePaths(String... paths);

    String[] getAudioPaths();

    int getNumOfEmpty();

    boolean hasEmptySlot();

    int getCurrentIndex();

    void requestRender();
}
