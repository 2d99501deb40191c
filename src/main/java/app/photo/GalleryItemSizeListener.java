/*
 * Sizes the gallery grid cells once the grid has been laid out, splitting its width into two
 * columns less one gap and passing the result to GalleryActivity.applyItemSize. It reads and
 * writes the activity's package-level gridView and itemSize fields.
 */
package app.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.velsavex.squarevideo.R;

class GalleryItemSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GalleryActivity activity;

    GalleryItemSizeListener(GalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * The annotation covers removeOnGlobalLayoutListener, which the platform added in Jelly Bean.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Removes itself first, so the sizing runs on a single layout pass.
        activity.gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int space = activity.getResources().getDimensionPixelOffset(R.dimen.gallery_item_space_size);
        // Two columns share the width less one gap: a 1080 px grid with a 20 px gap gives (1080 -
        // 20) / 2 = 530 px.
        int itemSize = (activity.gridView.getWidth() - space) / 2;
        Logger.log("GalleryActivity", "onGlobalLayout() itemSize:" + itemSize);
        // The adapter is only reset when the size changed, so the grid is not rebuilt for nothing.
        if (activity.itemSize != itemSize) {
            activity.itemSize = itemSize;
            activity.applyItemSize(itemSize);
        }
    }
}
