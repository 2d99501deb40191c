package app.selector;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.photo.Logger;

class SizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MultiPhotoVideoSelectorActivity owner;

    SizeListener(MultiPhotoVideoSelectorActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        int size = owner.selectedScrollView.getHeight();
        Logger.log("MultiPhotoVideoSelectorActivity", "onGlobalLayout, size:" + size);
        // The height is 0 until layout, so the listener stays attached until it gets a real size.
        if (size != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) owner.footerCountButton.getLayoutParams();
            // The count button becomes square at 90% of the strip height, for example 200 gives
            // 180. SlideInListener's scroll offset uses that width through countButtonWidth.
            params.width = params.height = (int) (0.9 * size);
            owner.footerCountButton.setLayoutParams(params);
            owner.countButtonWidth = params.width;
            owner.footerCountButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
