/*
 * Handles taps on the remove control of a photo in the selector's selected-photo strip. The tapped
 * view's parent carries the MediaItem as its tag. The item is deselected in the grid fragment, its
 * row slides up and is removed from the footer when the animation ends, and both count labels show
 * the new total against maxNum. Taps are ignored while the selector is busy or when the parent has
 * no tag.
 */
package app.photo;

import android.annotation.SuppressLint;
import android.view.View;

import com.velsavex.corephoto.view.photoselector.model.MediaItem;

class SelectedItemRemoveListener implements View.OnClickListener {
    final MultiPhotoSelectorActivity selectorActivity;

    SelectedItemRemoveListener(MultiPhotoSelectorActivity selectorActivity) {
        this.selectorActivity = selectorActivity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (selectorActivity.busy) {
                return;
            }

            final View parent = (View) v.getParent();
            if (parent == null || parent.getTag() == null) {
                return;
            }
            // The parent's tag must be a MediaItem; any other tag type would fail this cast.
            MediaItem mediaItem = (MediaItem) parent.getTag();
            selectorActivity.gridFragment.deselectPhoto(mediaItem);
            // Read after deselecting, so it already counts the removal: three selected out of
            // fifteen becomes "2 / 15".
            int selected = selectorActivity.gridFragment.getSelectedPhotos().size();
            parent.animate()
                    .translationY(-parent.getHeight())
                    .withEndAction(
                            () -> {
                                // The row is removed only after it has slid up by its own height,
                                // so the exit animation stays visible.
                                if (selectorActivity.footerLayout != null) {
                                    selectorActivity.footerLayout.removeView(parent);
                                }
                            });
            if (selectorActivity.countButton != null) {
                selectorActivity.countButton.setText(selected + " / " + selectorActivity.maxNum);
            }
            if (selectorActivity.headerCountView != null) {
                selectorActivity.headerCountView.setText(selected + " / " + selectorActivity.maxNum);
            }
        }
    }
}
