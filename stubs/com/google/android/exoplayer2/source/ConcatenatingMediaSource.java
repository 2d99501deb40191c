/*
 * Stand-in for ExoPlayer's ConcatenatingMediaSource (ExoPlayer is not served by any registry here):
 * a playlist whose sources the stand-in player plays one window after another, in the order added.
 */
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> mediaSources = new ArrayList<>();

    /**
     * Sources added after prepare go unplayed, unlike ExoPlayer, which plays such additions.
     */
    public synchronized void addMediaSource(MediaSource mediaSource) {
        mediaSources.add(mediaSource);
    }

    public synchronized MediaSource getMediaSource(int index) {
        return mediaSources.get(index);
    }

    public synchronized int getSize() {
        return mediaSources.size();
    }
}
