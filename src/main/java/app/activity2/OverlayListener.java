/*
 * Receives start and end values from the overlay trim fragment's range callbacks and writes them
 * to whichever overlay the editor's video view has selected. Only text and sticker overlays are
 * updated, through their ClipParams setters. Any other selection, including none, is ignored.
 */
package app.activity2;

import app.blend.source.ZoomablePageView;
import app.media.model.params.ClipParams;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;
import app.overlay.trim.OverlayTrimFragment;

class OverlayListener implements OverlayTrimFragment.RangeListener {

    final BaseVideoEditActivity editor;

    OverlayListener(BaseVideoEditActivity host) {
        editor = host;
    }

    @Override
    public void onStartChanged(float value) {
        ZoomablePageView selectedItem = editor.videoView.getSelectedOverlay();
        if (selectedItem instanceof TextOverlay || selectedItem instanceof StickerOverlay)
            ((ClipParams)selectedItem).setStartTime(value);
    }

    @Override
    public void onEndChanged(float value) {
        ZoomablePageView selectedItem = editor.videoView.getSelectedOverlay();
        if (selectedItem instanceof TextOverlay || selectedItem instanceof StickerOverlay)
            ((ClipParams)selectedItem).setEndTime(value);
    }

}
