/*
 * Relays player events to the editor activity. A timeline change makes the player's current window
 * the selected clip and resizes the trimmer to that clip's width and height. The first ready state
 * seeks to the start of clip 0 and refreshes the time text, and the end of playback resets the
 * play state. Errors are only logged, and the other callbacks do nothing.
 */
package app.activity2;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import app.photo.Logger;

class PlayerEventListener implements Player.EventListener {
    final VideoEditor activity;
    PlayerEventListener(VideoEditor activity) {
        this.activity = activity;
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // The player's window index is used directly as an index into clips, so the playlist
        // windows must line up one to one with the clips array.
        activity.selectedIndex = activity.videoPlayer.getCurrentWindowIndex();
        Logger.log("BaseMediaActivity", "onTimelineChanged() curVideoIndex:" + activity.selectedIndex);
        activity.updateTrimmer(activity.clips[activity.selectedIndex].width, activity.clips[activity.selectedIndex].height);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The end of the playlist resets the editor's play state.
        switch (playbackState) {
            case Player.STATE_ENDED:
                activity.resetPlayState();
                break;
        }
        switch (playbackState) {
            case Player.STATE_READY:
                // playerReady makes this setup run only the first time STATE_READY arrives; later
                // STATE_READY events do not seek clip 0 again.
                if(!activity.playerReady) {
                    activity.playerReady = true;
                    // Seeks to window 0 at clips[0].startMs, so playback begins at the trimmed
                    // start of the first clip rather than at position zero.
                    activity.videoPlayer.seekTo(0, activity.clips[0].startMs);
                    activity.updateTimeText();
                }
                break;
        }
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only logs the event; the error is not passed on and no editor state changes.
        Logger.log("BaseMediaActivity", "onPlayerError()");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
}
