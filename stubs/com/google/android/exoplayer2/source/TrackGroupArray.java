/*
 * Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer is not served by any registry here): named by
 * Player.EventListener only; the stand-in player lets MediaPlayer pick the tracks and never reports
 * them.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
