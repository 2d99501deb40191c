/*
 * Defers template grid sizing until the template pager has been measured, then passes the pager's
 * width and height to TemplateActivity.layoutGrid.
 */
package app.photo;

import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;


class TemplateLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TemplateActivity owner;
    final ViewPager pager;

    TemplateLayoutListener(TemplateActivity owner, ViewPager pager) {
        this.owner = owner;
        this.pager = pager;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself before doing any work, so layoutGrid runs once and later
        // layout passes do not rebuild loaders and adapters.
        pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int width = pager.getWidth();
        int height = pager.getHeight();
        Logger.log("TemplateActivity", "vpWidth:" + width + " vpHeight:" + height);
        owner.layoutGrid(width, height);
    }
}
