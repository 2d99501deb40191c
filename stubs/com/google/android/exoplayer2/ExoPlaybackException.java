/*
 * Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer is not served by any registry here): the
 * error that SimpleExoPlayer reports to its listeners when a window's media cannot be played.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps only the cause, with no error type such as ExoPlayer's TYPE_SOURCE.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
