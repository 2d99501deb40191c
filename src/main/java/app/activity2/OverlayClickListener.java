/*
 * Click handler for the collage's overlay buttons; it opens a preview of the overlay that matches
 * the tapped view.
 */
package app.activity2;

import android.view.View;

import app.overlay.item.OverlayItem;

import java.util.Map;

/**
 * Maps a clicked overlay view back to its overlay item by searching overlayButtons.
 */
class OverlayClickListener implements View.OnClickListener {
    final BaseCollageActivity activity;

    OverlayClickListener(BaseCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A view that is not in the map falls back to index 0, the first overlay.
        int partIndex = 0;
        for (Map.Entry<Integer, View> entry : activity.overlayButtons.entrySet()) {
            if (entry.getValue() == view) {
                partIndex = entry.getKey();
                break;
            }
        }
        // The map key is used as the index into the overlay list.
        OverlayItem overlayItem = (OverlayItem) activity.overlayEditor.getOverlays().get(partIndex);
        activity.showVideoPreview(overlayItem);
    }
}
