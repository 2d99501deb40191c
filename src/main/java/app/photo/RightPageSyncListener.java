package app.photo;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.c_2;

class RightPageSyncListener extends ViewPager.SimpleOnPageChangeListener {

    final TemplateActivity owner;
    final int pageLimit;
    final c_2 indicator;

    RightPageSyncListener(TemplateActivity owner, int pageLimit, c_2 indicator) {
        this.owner = owner;
        this.pageLimit = pageLimit;
        this.indicator = indicator;
    }

    @Override
    public void b(int position) {
        if (position < pageLimit) {
            indicator.setCurrentItem(position);
        }
    }
}
