/*
 * Supplies the two tabs of a music picker pager: page 0 shows a fragment listing bundled music and
 * page 1 shows one listing device music. The page titles come from string resources looked up
 * through the stored Context.
 */
package com.velsavex.corevideo.view.music.ui;

import android.content.Context;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velsavex.squarevideo.R;

import com.velsavex.corevideo.view.music.AssetMusicFragment;
import com.velsavex.corevideo.view.music.MediaStoreMusicFragment;

public class MusicPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private AssetMusicFragment featuredFragment;
    private MediaStoreMusicFragment myMusicFragment;

    public MusicPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // Both fragments are created once, here, and getItem hands back these same instances each
        // time it is called.
        featuredFragment = new AssetMusicFragment();
        myMusicFragment = new MediaStoreMusicFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.music_featured);
            case 1:
                return context.getString(R.string.music_my);
        }
        // Any position other than 0 or 1 gets an empty title.
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return featuredFragment;
            case 1:
                return myMusicFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 2;
    }
}
