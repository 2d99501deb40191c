/*
 * Stand-in for ExoPlayer's Timeline (ExoPlayer is not served by any registry here): handed to
 * Player.EventListener.onTimelineChanged when the player's windows are prepared or it moves to
 * another window; it carries nothing that the app reads.
 */
package com.google.android.exoplayer2;

public class Timeline {
    Timeline() {
    }
}
