/*
 * Click handler for a child of a selected-item view in MultiPhotoVideoSelectorActivity: it
 * deselects the tagged MediaItem in both pager fragments, slides that view out of the selected
 * strip and refreshes the count label.
 */
package app.selector;

import android.annotation.SuppressLint;
import android.view.View;

import com.velsavex.corephoto.view.photoselector.MultiPhotoSelectorFragment;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;

class RemoveClickListener implements View.OnClickListener {

    final MultiPhotoVideoSelectorActivity owner;

    RemoveClickListener(MultiPhotoVideoSelectorActivity owner) {
        this.owner = owner;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(final View v) {
        if (v == null) return;
        // Once the owner has delivered its result, clicks are ignored so the selection stays as
        // delivered.
        if (owner.resultDelivered) {
            return;
        }
        final View view = (View) v.getParent();
        if (view != null && view.getTag() != null) {
            final MediaItem item = (MediaItem) view.getTag();

            final MultiPhotoSelectorFragment videoFragment = (MultiPhotoSelectorFragment) owner.pagerAdapter.getItem(0);
            final MultiPhotoSelectorFragment photoFragment = (MultiPhotoSelectorFragment)owner.pagerAdapter.getItem(1);

            videoFragment.deselectPhoto(item);
            photoFragment.deselectPhoto(item);

            // Read after both deselect calls; the view itself is removed only when the slide-up
            // animation ends.
            int count = owner.getSelectedCount();
            view.animate().translationY(-view.getHeight()).withEndAction(() -> {
                if (owner.selectedContainer != null) {
                    owner.selectedContainer.removeView(view);
                }
            });

            if (owner.footerCountButton != null) {
                owner.footerCountButton.setText(count + " / " + owner.maxSelected);
            }
        }
    }
}
