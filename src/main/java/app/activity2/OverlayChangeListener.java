/*
 * Applies volume and repeat changes from CollagePartFragment to the matching OverlayItem, by list
 * index, in the activity's overlay editor.
 */
package app.activity2;

import app.overlay.item.OverlayItem;
import app.photo.Logger;
import app.video.trim.CollagePartFragment;

import java.util.List;

class OverlayChangeListener implements CollagePartFragment.OverlayListener {
    final BaseCollageActivity activity;

    OverlayChangeListener(BaseCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVolumeChanged(int index, float volume) {
        // Entries are treated as OverlayItem, so an entry of another type would fail when it is
        // read.
        List<OverlayItem> overlayItems = (List) this.activity.overlayEditor.getOverlays();
        // Indices past the end of the list are ignored.
        if (index < overlayItems.size()) {
            overlayItems.get(index).setVolume(volume);
        }
    }

    @Override
    public void onRepeatChanged(int index, boolean isRepeat) {
        List<OverlayItem> overlayItems = (List) this.activity.overlayEditor.getOverlays();
        // Uses the same bounds rule as for volume.
        if (index < overlayItems.size()) {
            OverlayItem overlayItem = overlayItems.get(index);
            Logger.log("BaseCollageActivity", "onRepeatChange: isRepeat:" + isRepeat);
            overlayItem.setRepeat(isRepeat);
        }
    }
}
