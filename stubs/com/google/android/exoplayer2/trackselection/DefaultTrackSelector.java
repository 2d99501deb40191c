/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer is not served by any registry here): the
 * default choice of tracks, which the stand-in player leaves to MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
