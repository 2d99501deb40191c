package app.activity2;

import android.view.View;

import app.collage.overlay.OverlayItem;

import java.util.Map;

/**
 * Maps a clicked overlay view back to its overlay item by searching overlayViews.
 */
class OverlayClickListener implements View.OnClickListener {
    final BaseCollageActivity activity;

    OverlayClickListener(BaseCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // If the view is not found, index 0 is used, so the first overlay receives the click.
        int partIndex = 0;
        for (Map.Entry<Integer, View> entry : activity.overlayViews.entrySet()) {
            if (entry.getValue() == view) {
                partIndex = entry.getKey();
                break;
            }
        }
        OverlayItem overlayItem = activity.overlayContainer.getOverlays().get(partIndex);
        activity.onOverlayClick(overlayItem);
    }
}
