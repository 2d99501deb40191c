package app.selector;

import android.view.View;
import android.view.ViewTreeObserver;

class SlideInListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final View view;
    final MultiPhotoVideoSelectorActivity owner;

    SlideInListener(MultiPhotoVideoSelectorActivity owner, View v) {
        this.owner = owner;
        view = v;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that each added view slides in only once.
        owner.selectedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int layoutWidth = owner.selectedContainer.getWidth();
        // Scrolls so the right end of the container stays visible. For example, a width of 1200
        // with screenWidth 1000 and countButtonWidth 100 scrolls to 300.
        if (layoutWidth > owner.screenWidth - owner.countButtonWidth) {
            owner.selectedScrollView.scrollTo(layoutWidth - owner.screenWidth + owner.countButtonWidth, 0);
        }
        // Starts the view at the container's right edge, then animates it back to its laid-out
        // place.
        view.setX(layoutWidth);
        view.animate().translationX(0).translationY(0);
    }
}
