/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer is not served by any registry here):
 * opens a file, content or network Uri on a MediaPlayer, sending the user agent with network
 * requests.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public void open(MediaPlayer player, Uri uri) throws IOException {
        player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
