/*
 * Pager adapter with two fixed tabs, videos first and photos second, each backed by a selector
 * fragment created once in the constructor. Both fragments get the same selection listener and the
 * same arguments bundle, which carries the selector action under EXTRA_ACTION.
 */
package com.velsavex.corevideo.view.selector;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velsavex.squarevideo.R;

import com.velsavex.corephoto.view.photoselector.MultiPhotoSelectorFragment;

public class SelectorPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private MultiPhotoSelectorFragment photoFragment;
    private VideoSelectorFragment videoFragment;


    public SelectorPagerAdapter(Context context, FragmentManager fm, String selectorAction,
                                MultiPhotoSelectorFragment.OnPhotoSelectListener listener) {

        // With this behavior only the visible page is resumed, and neighbouring pages stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.context = context;

        Bundle args = new Bundle();
        args.putString("EXTRA_ACTION", selectorAction);

        photoFragment = new MultiPhotoSelectorFragment();
        photoFragment.setOnPhotoSelectListener(listener);
        photoFragment.setArguments(args);

        videoFragment = new VideoSelectorFragment();
        videoFragment.setOnPhotoSelectListener(listener);
        videoFragment.setArguments(args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.video);
            case 1:
                return context.getString(R.string.part_photo);
            default:
                // Positions outside 0 and 1 get an empty title, though getCount limits the pager
                // to two pages.
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls getItem only when it must create a page and gets back the instance built
        // in the constructor, so the titles at 0 and 1 line up with the video and photo fragments.
        Fragment frag = null;
        switch (position) {
            case 0:
                frag = videoFragment;
                break;
            case 1:
                frag = photoFragment;
                break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
