/*
 * Animates a newly added photo into the selector's footer strip on the next layout pass, then
 * removes itself. The strip is scrolled so the footer's end stays visible, with room left for the
 * count button of width selectedCount. The new view then starts at the footer's right edge and
 * slides into place.
 */
package app.photo;

import android.view.View;
import android.view.ViewTreeObserver;

class SelectorSlideInListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View v;
    final MultiPhotoSelectorActivity selectorActivity;

    SelectorSlideInListener(MultiPhotoSelectorActivity selectorActivity, View v) {
        this.selectorActivity = selectorActivity;
        this.v = v;
    }

    @Override
    public void onGlobalLayout() {
        selectorActivity.footerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int footerWidth = selectorActivity.footerLayout.getWidth();
        // Scrolls so the new item stays in view. Footer 1200, screenWidth 1000 and selectedCount 90
        // scroll to 290.
        if (footerWidth > selectorActivity.screenWidth - selectorActivity.selectedCount) {
            selectorActivity.selectedScroll.scrollTo(footerWidth - selectorActivity.screenWidth + selectorActivity.selectedCount, 0);
        }
        // setX puts the view's left edge at the footer's right end; animating both translations
        // back to 0 slides it into its laid-out place.
        v.setX(footerWidth);
        v.animate().translationX(0).translationY(0);
    }
}
