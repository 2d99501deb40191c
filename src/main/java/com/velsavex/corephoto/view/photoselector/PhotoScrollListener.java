/*
 * Pauses thumbnail loading in the fragment's image loader while the list is flinging, unless
 * ImageUtils.skipsFlingPause() says otherwise, and resumes it for every other scroll state.
 */
package com.velsavex.corephoto.view.photoselector;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.corephoto.support.ImageUtils;

class PhotoScrollListener extends RecyclerView.OnScrollListener {
    final MultiPhotoSelectorFragment fragment;

    PhotoScrollListener(MultiPhotoSelectorFragment frag) {
        fragment = frag;
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        // Pause fetcher to ensure smoother scrolling when flinging
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            if (!ImageUtils.skipsFlingPause())
                fragment.imageLoader.setPauseWork(true);
        } else {
            fragment.imageLoader.setPauseWork(false);
        }
    }
}
