/*
 * Stand-in for ExoPlayer's ClippingMediaSource (ExoPlayer is not served by any registry here): one
 * window of the stand-in player, a media source from startUs to endUs. The player starts the
 * window at startUs and counts its positions from there; the window runs to its media's end.
 */
package com.google.android.exoplayer2.source;

public final class ClippingMediaSource implements MediaSource {
    public final MediaSource mediaSource;
    public final long startUs;
    public final long endUs;

    public ClippingMediaSource(MediaSource mediaSource, long startPositionUs, long endPositionUs) {
        this.mediaSource = mediaSource;
        this.startUs = startPositionUs;
        this.endUs = endPositionUs;
    }
}
