/*
 * Stand-in for ExoPlayer's PlaybackParameters (ExoPlayer is not served by any registry here): named
 * by Player.EventListener only; the stand-in player plays at normal speed and never reports it.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
