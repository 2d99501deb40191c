/*
 * Keeps PhotoViewActivity.currentPath set to the path of the page the ViewPager has selected. Only
 * onPageSelected acts; the scroll callbacks are empty.
 */
package app.photo;

import androidx.viewpager.widget.ViewPager;


class PageChangeListener implements ViewPager.OnPageChangeListener {
    final PhotoViewActivity activity;

    PageChangeListener(PhotoViewActivity photoViewActivity) {
        activity = photoViewActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.log("PhotoActivity", "onPageSelected() position:"+position);
        // A position past the end of photoPaths leaves currentPath unchanged; with 3 paths,
        // position 3 is skipped.
        if (position < activity.photoPaths.size()) {
            activity.currentPath = activity.photoPaths.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
