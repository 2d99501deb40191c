/*
 * Stand-in for ExoPlayer's MediaSource (ExoPlayer is not served by any registry here): what
 * SimpleExoPlayer.prepare takes; see ExtractorMediaSource, ClippingMediaSource and
 * ConcatenatingMediaSource.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
