/*
 * Makes the selector's count button a square whose side is 90% of the selected-photo strip's
 * height, and records that size in selectedCount, which SelectorSlideInListener uses when
 * scrolling the strip.
 */
package app.photo;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;


class SelectorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
     final MultiPhotoSelectorActivity activity;

     SelectorLayoutListener(MultiPhotoSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        int bottomSize = activity.selectedScroll.getHeight();
        Logger.log("MultiPhotoSelectorActivity", "onGlobalLayout, size:" + bottomSize);
        // While the strip's height is still 0, the listener stays registered and waits for a later
        // pass.
        if (bottomSize != 0) {//need to wait until get valid value
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.countButton.getLayoutParams();
            // Height and width both get 90% of the strip height: a 100 px strip gives a 90 px
            // square.
            params.height = params.width = (int) (bottomSize * 0.9);
            activity.countButton.setLayoutParams(params);
            activity.selectedCount = params.width;
            activity.countButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
