/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served by any registry here): plays a
 * prepared playlist through android.media.MediaPlayer, one player for the current window (clip),
 * rendering to the video surface. Each window is opened when it becomes current; once prepared it
 * is started at its clip start and the listeners hear onTimelineChanged and then STATE_READY. At the
 * end of a window the next one is opened, and after the last one the listeners hear STATE_ENDED;
 * a seek after that makes the player ready again.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final Context context;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ClippingMediaSource> windows = new ArrayList<>();
    private MediaPlayer player;
    private Surface surface;
    private int windowIndex;
    private long pendingPositionMs;
    private boolean prepared;
    private boolean ended;
    private boolean timelineReported;
    private boolean playWhenReady;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        windows.clear();
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource playlist = (ConcatenatingMediaSource) mediaSource;
            for (int i = 0; i < playlist.getSize(); i++) {
                // A playlist entry or a lone source that is not a ClippingMediaSource fails the
                // cast here, while ExoPlayer's prepare takes any MediaSource.
                windows.add((ClippingMediaSource) playlist.getMediaSource(i));
            }
        } else {
            windows.add((ClippingMediaSource) mediaSource);
        }
        timelineReported = false;
        openWindow(0, 0);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Changing playWhenReady sends no onPlayerStateChanged here, whereas ExoPlayer reports the new
     * value to its listeners.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player == null || !prepared) {
            return;
        }
        if (playWhenReady && !ended) {
            player.start();
        } else if (!playWhenReady && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex != this.windowIndex) {
            // A windowIndex outside the playlist throws IndexOutOfBoundsException from
            // windows.get, where ExoPlayer throws IllegalSeekPositionException.
            openWindow(windowIndex, positionMs);
        } else if (!prepared) {
            pendingPositionMs = positionMs;
        } else {
            player.seekTo((int) (clipStartMs() + positionMs));
            if (ended) {
                ended = false;
                reportState(Player.STATE_READY);
            }
        }
    }

    /** The position in the current window, from its clip start, in ms. */
    public long getCurrentPosition() {
        return prepared ? Math.max(0, player.getCurrentPosition() - clipStartMs()) : pendingPositionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void release() {
        releasePlayer();
        listeners.clear();
    }

    private long clipStartMs() {
        return windows.get(windowIndex).startUs / 1000;
    }

    private void openWindow(int index, long positionMs) {
        ClippingMediaSource window = windows.get(index);
        releasePlayer();
        windowIndex = index;
        pendingPositionMs = positionMs;
        ended = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(mp -> onCompletion());
        player.setOnSeekCompleteListener(mp -> {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            reportError(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            ((ExtractorMediaSource) window.mediaSource).open(player);
            player.setSurface(surface);
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (IOException e) {
            reportError(e);
        }
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.seekTo((int) (clipStartMs() + pendingPositionMs));
        if (playWhenReady) {
            mp.start();
        }
        // Every window after the first reports a DYNAMIC timeline change and STATE_READY again.
        // ExoPlayer instead keeps one timeline for the playlist and reports a position
        // discontinuity on moving to the next window.
        int reason = timelineReported ? Player.TIMELINE_CHANGE_REASON_DYNAMIC : Player.TIMELINE_CHANGE_REASON_PREPARED;
        timelineReported = true;
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(new Timeline(), null, reason);
        }
        reportState(Player.STATE_READY);
    }

    private void onCompletion() {
        if (windowIndex + 1 < windows.size()) {
            openWindow(windowIndex + 1, 0);
        } else {
            ended = true;
            reportState(Player.STATE_ENDED);
        }
    }

    private void reportState(int state) {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void reportError(IOException cause) {
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }
}
