package app.activity2;

import app.overlay.item.OverlayItem;
import app.photo.Logger;
import app.video.trim.CollagePartFragment;

import java.util.List;

/**
 * Applies volume and repeat changes from the collage part editor to overlay items.
 */
class OverlayChangeListener implements CollagePartFragment.OverlayListener {
    final BaseCollageActivity activity;

    OverlayChangeListener(BaseCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVolumeChanged(int type, float progress) {
        List<OverlayItem> overlayItems = (List) this.activity.overlayEditor.getOverlays();
        // type is used as the overlay index. Indices past the end of the list are ignored.
        if (type < overlayItems.size()) {
            overlayItems.get(type).setVolume(progress);
        }
    }

    @Override
    public void onRepeatChanged(int type, boolean isRepeat) {
        List<OverlayItem> overlayItems = (List) this.activity.overlayEditor.getOverlays();
        if (type < overlayItems.size()) {
            OverlayItem overlayItem = overlayItems.get(type);
            Logger.log("BaseCollageActivity", "onRepeatChange: isRepeat:" + isRepeat);
            overlayItem.setRepeat(isRepeat);
        }
    }
}
