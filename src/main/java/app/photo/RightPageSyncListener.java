/*
 * Keeps the other pager's indicator in step: when a page is selected here, the paired indicator
 * moves to the same position, but only if that pager has that many pages.
 */
package app.photo;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

class RightPageSyncListener extends ViewPager.SimpleOnPageChangeListener {

    final TemplateActivity owner;
    final int pageLimit;
    final CirclePageIndicator indicator;

    RightPageSyncListener(TemplateActivity owner, int pageLimit, CirclePageIndicator indicator) {
        this.owner = owner;
        this.pageLimit = pageLimit;
        this.indicator = indicator;
    }

    @Override
    public void onPageSelected(int position) {
        // pageLimit is the other pager's page count, so selecting a page past its end leaves the
        // other indicator unchanged.
        if (position < pageLimit) {
            indicator.setCurrentItem(position);
        }
    }
}
