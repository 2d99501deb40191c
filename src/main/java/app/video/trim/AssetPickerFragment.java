/*
 * Keeps a grid of collage assets for a part count, drawn from either the enabled set or the
 * default set, and returns the asset at the stored selection index.
 */
package app.video.trim;

import app.activity.fragment.GridBaseFragment;
import app.blend.item.BlendItem;

import com.velsavex.corephoto.support.assets.CollageAssets;

public class AssetPickerFragment extends GridBaseFragment {
    public void selectAsset(boolean enabled, int parts, int selectedIndex) {
        if (enabled) {
            items = CollageAssets.getEnabledItems(parts);
        } else {
            items = CollageAssets.getDefaultItems(parts);
        }

        // An index past the end of the new list is ignored, so the earlier selection stays in
        // place.
        if (selectedIndex < items.size()) {
            this.selectedIndex = selectedIndex;
        }
    }

    public BlendItem getSelectedAsset() {
        return items.get(selectedIndex);
    }

    @Override
    protected void loadItems() {
    }
}
