/*
 * Stand-in for ExoPlayer's DataSource (ExoPlayer is not served by any registry here): its Factory
 * opens a media Uri on the stand-in player's android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        /**
         * Stands where ExoPlayer's Factory has createDataSource().
         */
        void open(MediaPlayer player, Uri uri) throws IOException;
    }
}
