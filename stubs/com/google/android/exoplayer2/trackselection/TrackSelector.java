/*
 * Stand-in for ExoPlayer's TrackSelector (ExoPlayer is not served by any registry here): handed to
 * ExoPlayerFactory; the stand-in player lets MediaPlayer pick the tracks.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
