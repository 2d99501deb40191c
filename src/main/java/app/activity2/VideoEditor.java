/*
 * Plays the chosen video clips back to back through one ExoPlayer playlist drawn onto the preview
 * surface, and lets each clip be trimmed. readIntentExtras builds clips from the intent, and
 * bindSurfaceTexture creates the player once the surface exists. Each new frame then passes
 * through onFrameAvailable, which holds playback inside each clip's trim range, moves the seek bar
 * and applies deferred seeks. Trim callbacks (setVideoStart, setVideoEnd) go through
 * updateVideoTime, which seeks at most once per seeking window and otherwise keeps only the latest
 * target. The seeking, seekTargetMs, seekVideoIndex and seekPending fields carry that state
 * between these calls.
 */
package app.activity2;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;

import app.activity.fragment.TrimFragment;
import app.camera.texture.SurfaceTextureRenderer;
import app.camera.view.PreviewView;
import app.media.model.MediaInfo;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.selector.AudioInfoLoader;

import com.velsavex.corephoto.view.photoselector.model.MediaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoEditor extends BaseAudioActivity implements SurfaceTextureRenderer {

    /**
     * Length in ms of a seeking window. When it runs out, the SET_SEEK message clears seeking and
     * drops any deferred target.
     */
    private static final int SEEK_RETRY_DELAY = 2000;
    /**
     * Message what code that seekHandler uses to end a seeking window.
     */
    private static final int SET_SEEK = 123;

    SimpleExoPlayer videoPlayer;
    private Surface videoSurface;

    // Video editting
    MediaInfo[] clips;
    /**
     * Passed with clips to AudioInfoLoader.calculateTotalTime, and elsewhere read as each clip's
     * start offset on the joined timeline.
     */
    private int[] clipDurations;
    private int totalTimeMs; // for time text
    /**
     * Index into clips of the clip the trim fragment edits. onBtnClick opens the trimmer only
     * while it is below clips.length.
     */
    int selectedIndex;

    public PreviewView previewView;
    private SeekBar seekBar;
    boolean playerReady;
    /**
     * Set by setVideoEnd so the next frames skip the range check. onSeekDone clears it once no
     * deferred target is left.
     */
    private boolean seekPending;

    // Editor Trim - BEGIN
    private TrimFragment trimFragment;
    // Editor Trim - END

    private boolean seeking = false;
    /**
     * -1 means no deferred target. It is set only by updateVideoTime while a seeking window is
     * open.
     */
    private long seekTargetMs = -1;
    private int seekVideoIndex = -1;

    private SeekHandler seekHandler;

    /**
     * Runs after each frame. A target stored during a seeking window is applied now and a new
     * window starts. Without one, a pending end-trim seek counts as finished.
     */
    private void onSeekDone() {
        Logger.debug("BaseMediaActivity", "onSeekDone() seekTargetMs:" + seekTargetMs + " isSeeking:" + seeking);

        if (seekTargetMs != -1) {
            videoPlayer.seekTo(seekVideoIndex, seekTargetMs);
            seekTargetMs = -1;
            updateSeeking(false);
        }
        else if (seekPending) {
            seekPending = false;
        }
    }

    /**
     * Detaches the surface before releasing it and the player. The null player then makes the
     * other methods skip player work until bindSurfaceTexture runs again.
     */
    private void releaseVideoPlayer() {
        Logger.debug("BaseMediaActivity", "releaseVideoMediaPlayer()");
        if (videoPlayer != null) {
            videoPlayer.setVideoSurface(null);
            videoSurface.release();
            videoPlayer.release();
            videoPlayer = null;
            playerReady = false;
        }
    }

    /**
     * Recomputes totalTimeMs and shows it with one truncated decimal: 12345 ms gives 12 s and (345
     * / 100) = 3, so "12.3 s".
     */
    final void updateTimeText() {
        totalTimeMs = AudioInfoLoader.calculateTotalTime(clips, clipDurations);
        Logger.debug("BaseMediaActivity", "updateTimeTV() totalTimeMs:" + totalTimeMs);
        int totalTimeSec = totalTimeMs / 1000;
        int totalTimeDeciSec = (totalTimeMs % 1000) / 100;
        toolbarActionText.setText(totalTimeSec + "." + totalTimeDeciSec + " s");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_editor_video);

        super.initViews();

        // Seek bar
        seekBar = rootLayout.findViewById(R.id.video_sb);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    }

    @Override
    protected boolean isInputValid() {
        // A clip passes if it is already flagged valid or if AudioInfoLoader accepts it. An empty
        // clips array counts as valid.
        for (MediaInfo clip : clips) {
            if (!clip.valid && !AudioInfoLoader.isValidClip(clip)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void showPausedState() {
        super.showPausedState();

        // Stop the clip player
        if (videoPlayer != null && videoPlayer.getPlayWhenReady())
            videoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void showPlayingState() {
        super.showPlayingState();

        // Ends any seeking window and drops a deferred target, so resuming does not apply a stale
        // seek.
        updateSeeking(true);

        // Resume the clip player
        if (videoPlayer != null) {
            Logger.debug("BaseMediaActivity", "play() videoMediaPlayer  position:" + videoPlayer.getCurrentPosition()
                    + " videoIndex:" + videoPlayer.getCurrentWindowIndex());

            // Replay
            int videoIndex = videoPlayer.getCurrentWindowIndex();
            // On the last clip within 100 ms of its end (endMs), rewind before resuming.
            // Otherwise the next frame would hit the end check and reset right away.
            if (videoIndex == clips.length - 1 && clips[videoIndex].endMs - videoPlayer.getCurrentPosition() <= 100) {
                resetPlayState();
            }

            videoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void resetPlayState() {
        super.resetPlayState();

        // startMs is used as a clip's trim start. clips must hold at least one entry here.
        int start = clips[0].startMs;
        Logger.debug("BaseMediaActivity", "reset() videoStartMs:" + start);
        if (videoPlayer != null) {
            // Pausing before the seek leaves the player stopped on clip 0's trim start.
            if (videoPlayer.getPlayWhenReady())
                videoPlayer.setPlayWhenReady(false);
            videoPlayer.seekTo(0, start);
            seekBar.setProgress(0);
        }
    }

    @Override
    protected int getVideoLength() {
        return totalTimeMs;
    }

    @Override
    public void requestRender() {
        // Asks the preview to redraw only while a player exists and is paused.
        if (videoPlayer != null && !videoPlayer.getPlayWhenReady())
            previewView.requestRender();
    }

    @Override
    public void onBtnClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_editor_trim) {
            // Does not reopen the trimmer when it is already current.
            if (currentFragment != trimFragment && selectedIndex < clips.length) {
                Bundle args = trimFragment.getArguments();
                // Arguments are attached once and then reused, so later openings refill the same
                // Bundle.
                if (args == null) {
                    args = new Bundle();
                    try {
                        trimFragment.setArguments(args);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                MediaInfo video = clips[selectedIndex];
                // Length, start (startMs) and end (endMs) of the selected clip, in the
                // clip's own milliseconds.
                args.putInt("BUNDLE_VIDEO_LENGTH", video.durationMs);
                args.putInt("BUNDLE_VIDEO_START_TIME", video.startMs);
                args.putInt("BUNDLE_VIDEO_END_TIME", video.endMs);

                currentFragment = trimFragment;
                showEditorFragment();
            }
        }

        // Runs for every button, including the trim button after the steps above.
        super.onBtnClick(v);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (videoPlayer == null)
            return;

        int videoIndex = videoPlayer.getCurrentWindowIndex();
        long curTimeMs = videoPlayer.getCurrentPosition();

        Logger.debug("BaseMediaActivity", "onFrame() videoIndex:" + videoIndex + " curTimeMs:" + curTimeMs);

        // Keeps playback inside each clip's [startMs, endMs) range. Past the end it jumps
        // to the next clip's start, or resets after the last clip. Before the start it jumps
        // forward and skips the seek bar update. This is skipped while seekPending, so the frame
        // at a newly set end point does not count as reaching the end.
        if (videoIndex < clips.length && !seekPending) {
            if (curTimeMs >= clips[videoIndex].endMs) { // Check end time
                if (videoIndex == clips.length - 1) {
                    Logger.debug("BaseMediaActivity", "reset() curTimeMs:" + curTimeMs);
                    resetPlayState();
                }
                else {
                    // Example: past clip 0's endMs of 5000, playback moves to window 1 at clip 1's
                    // startMs.
                    videoPlayer.seekTo(videoIndex + 1, clips[videoIndex + 1].startMs);
                }
            }
            else if (curTimeMs < clips[videoIndex].startMs) {
                videoPlayer.seekTo(videoIndex, clips[videoIndex].startMs);
                // Returning here leaves the seek bar and onSeekDone alone until a frame inside the
                // range arrives.
                return;
            }
        }
        // Also runs when the index is past the clips or when seekPending is set.
        updateSeekBar(videoIndex, curTimeMs);

        onSeekDone();

    }

    @Override
    public List<StickerOverlay> getStickerItems() {
        return previewView.getStickerOverlays();
    }

    @Override
    public List<TextOverlay> getTextItems() {
        return previewView.getTextOverlays();
    }

    @Override
    protected void initEditors() {
        super.initEditors();

        // Editor Trim
        trimFragment = new TrimFragment();
        trimFragment.setListener(new ItemChangeListener(this));
        // Created here, so updateSeeking(false) must not run before initEditors.
        seekHandler = new SeekHandler(this);
    }

    @Override
    protected void addVideoView() {
        videoView = previewView;
        // Each preview click rewrites the view's id to preview_tv, so onBtnClick handles it as
        // that button.
        previewView.setOnClickListener(v -> {
            v.setId(R.id.preview_tv);
            onBtnClick(v);
        });

        super.addVideoView();
    }

    // progress between 0 and 1
    private void seekVideo(float progress) {
        // clipDurations[i] is used as the timeline offset where clip i begins. For example,
        // offsets {0, 4000, 9000}, total 12000 and progress 0.5 give 6000 ms, which lands in clip
        // 1 at 2000 ms past its startMs. The comparison is strict, so exactly 4000 maps to clip
        // 0. If nothing matches, clip 0 is used.
        int curProgressMs = (int) (totalTimeMs * progress);

        int videoIndex = 0;
        for (int i = clipDurations.length - 1; i >= 0; i--) {
            if (curProgressMs > clipDurations[i]) {
                videoIndex = i;
                break;
            }
        }

        // Continuing the example: 6000 - 4000 + a startMs of 500 gives 2500 ms in clip 1's own
        // time.
        int curTimeMs = curProgressMs - clipDurations[videoIndex] + clips[videoIndex].startMs;

        Logger.debug("BaseMediaActivity", "seekVideo() progress:" + progress + " progressMs:" + curProgressMs + " videoIndex:" + videoIndex
                + " curTimeMs:" + curTimeMs);
        updateVideoTime(videoIndex, curTimeMs);
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);

        String videoPath = intent.getStringExtra("INTENT_VIDEO_PATH");
        List<MediaItem> images;
        // A single path becomes one media item of type 1. Without it, the list extra is used.
        if (videoPath != null) {
            images = new ArrayList<>();
            MediaItem item = new MediaItem();
            item.mediaType = 1;
            item.path = videoPath;
            images.add(item);
        }
        else
            images = intent.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");

        // Entries are loaded only for items whose mediaType is 1. Other positions stay null.
        clips = new MediaInfo[images.size()];
        // One slot per clip, left at zero here.
        clipDurations = new int[clips.length];
        for (int i = 0; i < clips.length; i++) {
            if (images.get(i).mediaType == 1) {
                clips[i] = AudioInfoLoader.loadMediaInfo(this, images.get(i).path, logBuilder);
            }
        }
    }

    //region Video surface callbacks
    @Override
    public void bindSurfaceTexture(SurfaceTexture videoSurfaceTexture) {
        Logger.debug("BaseMediaActivity", "onSurfaceReady()");

        // A new player is built every time the surface is bound, and releaseResources frees it.
        videoPlayer = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(this, new com.google.android.exoplayer2.trackselection.DefaultTrackSelector());
        videoSurface = new Surface(videoSurfaceTexture);
        videoPlayer.setVideoSurface(videoSurface);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, ""));

        ConcatenatingMediaSource playlist = new ConcatenatingMediaSource();
        // Clips are added in array order. Indexes passed to seekTo(int, long) and read from getCurrentWindowIndex() are
        // used directly as clips indexes, so the playlist and the array must stay aligned.
        for (MediaInfo clip : clips) {
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(clip.filePath));
            // ClippingMediaSource takes microseconds, so each source spans 0 to durationMs. The
            // long factor keeps the product from overflowing int. Trim ranges are enforced in
            // onFrameAvailable, not here.
            playlist.addMediaSource(new ClippingMediaSource(videoSource, 0, clip.durationMs * 1000L));
        }
        videoPlayer.addListener(new PlayerEventListener(this));
        videoPlayer.prepare(playlist);
    }

    @Override
    public void releaseResources() {
        Logger.debug("BaseMediaActivity", "onSurfaceDestroyed()");
        releaseVideoPlayer();
    }
    //endregion

    @Override
    public void onVideoVolumeChanged(float videoVolume) {
        super.onVideoVolumeChanged(videoVolume);

        if (videoPlayer != null)
            videoPlayer.setVolume(videoVolume);
    }

    /**
     * Stores a new trim start, refreshes the total and seeks to that start so its frame shows. It
     * shares the activity lock with updateVideoTime and setVideoEnd, so two trim updates do not
     * interleave.
     */
    synchronized void setVideoStart(int videoIndex, int videoStart) {
        clips[videoIndex].startMs = videoStart;
        updateTimeText();
        updateVideoTime(videoIndex, videoStart);
    }

    /**
     * Always pauses first. Outside a seeking window it seeks now and opens a 2000 ms window.
     * Inside one it only keeps the latest target, which onSeekDone applies on the next frame or
     * which is dropped if the window ends first.
     */
    synchronized void updateVideoTime(int videoIndex, int videoTime) {
        Logger.debug("BaseMediaActivity", "updateVideoTime() videoIndex:" + videoIndex + " videoTime:" + videoTime
                + " isSeeking:" + seeking);
        showPausedState();

        if (videoPlayer != null) {
            if (!seeking) {
                videoPlayer.seekTo(videoIndex, videoTime);
                updateSeeking(false);
            }
            else {
                seekVideoIndex = videoIndex;
                seekTargetMs = videoTime;
            }
        }
    }

    /**
     * seekPending is set before the seek so the frame shown at the new endMs is not taken as the
     * clip's end.
     */
    synchronized void setVideoEnd(int videoIndex, int videoEnd) {
        clips[videoIndex].endMs = videoEnd;
        seekPending = true;
        updateTimeText();
        updateVideoTime(videoIndex, videoEnd);
    }

    // While seeking, a delayed message clears the seeking state again
    private void updateSeeking(boolean completed) {
        Logger.debug("BaseMediaActivity", "updateSeeking() reset:" + completed);
        if (completed) {
            seeking = false;
            seekTargetMs = -1;
        }
        else {
            seeking = true;
            // Replacing the queued message restarts the 2000 ms window from this call.
            seekHandler.removeMessages(SET_SEEK);
            seekHandler.sendEmptyMessageDelayed(SET_SEEK, SEEK_RETRY_DELAY);
        }
    }

    @Override
    public void startGeneration(Intent intent) {
        // The clips, with their trimmed startMs and endMs, are passed on to generation.
        intent.putExtra("INTENT_VIDEO_MODELS", clips);
        super.startGeneration(intent);
    }

    private void updateSeekBar(int videoIndex, long curTimeMs) {
        Logger.debug("BaseMediaActivity", "seekBar() videoIndex:" + videoIndex + " curTimeMs:" + curTimeMs + " totalTimeMs:" + totalTimeMs + " duration:" + clipDurations[videoIndex]
                + " startMs:" + clips[videoIndex].startMs);
        // The bar follows playback only while playing. Example: offset 4000, position 3000,
        // startMs 1000 and total 12000 give 6000 ms and progress 50.
        if (videoPlayer.getPlayWhenReady()) {
            int progressMs = (int) (clipDurations[videoIndex] + curTimeMs - clips[videoIndex].startMs);
            int progress = (int) (progressMs * 1.0f / totalTimeMs * 100);
            seekBar.setProgress(progress);
        }
    }

    void updateTrimmer(float width, float height) {

        previewView.setVideoSize(width, height);

        // The range is pushed only while the trim fragment is current and attached.
        if (currentFragment == trimFragment && trimFragment.isAdded()) {
            MediaInfo clip = clips[selectedIndex];
            trimFragment.setRange(clip.startMs, clip.endMs, clip.durationMs);
        }

    }

    @Override
    public void onPathReady(String rawPath) {
        previewView.addText(rawPath);
    }

    @Override
    public void onPathsReady(String[] rawPaths) {
        previewView.addStickers(rawPaths);
    }

    /**
     * Static and holding a weak reference, so a queued SET_SEEK message does not keep the activity
     * reachable. If the activity is gone, the message does nothing.
     */
    static class SeekHandler extends Handler {

        private WeakReference<VideoEditor> editorRef;

        SeekHandler(VideoEditor editor) {
            editorRef = new WeakReference<>(editor);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_SEEK) {
                if (editorRef.get() != null)
                    editorRef.get().updateSeeking(true);
            }
        }
    }

}
