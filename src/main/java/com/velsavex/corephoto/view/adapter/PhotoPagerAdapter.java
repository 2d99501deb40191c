/*
 * Splits a flat item list into fixed-size pages. Each page is a new PhotoPageFragment told where
 * its slice starts and which layout to use.
 */
package com.velsavex.corephoto.view.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.core.photo.fragment.PhotoPageFragment;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    private int itemCount;
    private int pageSize;
    private int layoutType;

    public PhotoPagerAdapter(FragmentManager fm, int itemCount, int layoutType, int pageSize) {
        super(fm);
        this.itemCount = itemCount;
        this.layoutType = layoutType;
        this.pageSize = pageSize;
    }

    // page count
    @Override
    public int getCount() {
        // A page size of zero yields no pages rather than dividing by zero.
        if (pageSize == 0)
            return 0;
        // Rounds up: 25 items at 9 per page gives 2 + 1 = 3 pages.
        return itemCount / pageSize + (itemCount % pageSize == 0 ? 0 : 1);
    }

    // page fragment for the given position
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new PhotoPageFragment();
        Bundle bundle = new Bundle();
        // Page 2 with 9 per page starts at item 18.
        bundle.putInt("INTENT_START_INDEX", position * pageSize);
        bundle.putInt("INTENT_LAYOUT_TYPE", layoutType);
        fragment.setArguments(bundle);
        return fragment;
    }

    // item position: -2 (POSITION_NONE) so pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
