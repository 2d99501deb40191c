/*
 * Adds background music to the video editor. A MediaPlayer for the chosen track is built when
 * playback starts and released when it stops, and the base class's play, pause and reset hooks are
 * mirrored onto it. Music comes from a content picker (request 101) through onActivityResult and
 * onMusicAdd, which checks the track, keeps its path and title, and tells MusicFragment its
 * length. MusicFragment's callbacks set the start offset and the volumes, and startGeneration
 * forwards them as intent extras.
 */
package app.activity2;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import app.activity.fragment.MusicFragment;
import app.media.AudioConverter;
import com.velsavex.squarevideo.R;
import app.photo.Logger;

import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.ToastUtils;

public class BaseAudioActivity extends BaseVideoEditActivity implements MusicFragment.MusicListener {
    protected MusicFragment musicFragment;
    protected String audioPath;
    /**
     * Music volume from 0 to 1, applied live to the player; initEditors starts it at 1.
     */
    private float audioVolume;
    /**
     * Stored only for startGeneration; nothing here applies it to playback.
     */
    protected float videoVolume;
    private String audioTitle;
    /**
     * The offset in milliseconds where the music begins, reused each time the player is rebuilt or
     * reset.
     */
    private int audioStartMs;
    private MediaPlayer mediaPlayer;

    /**
     * Rebuilds the player from audioPath, releasing any previous one first so only one instance is
     * held. Failures while opening or preparing are printed and leave no player.
     */
    private void createAudioPlayer() {
        Logger.log("BaseAudioActivity", "createAudioMediaPlayer()");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioPath != null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Paths under music/ are bundled assets, opened through a file descriptor with
                // their offset and length; any other path goes to setDataSource directly.
                if (audioPath.startsWith("music/")) {
                    AssetFileDescriptor assetFileDescriptor = getAssets().openFd(audioPath);
                    long start = assetFileDescriptor.getStartOffset();
                    long length = assetFileDescriptor.getLength();
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), start, length);
                    assetFileDescriptor.close();
                } else {
                    mediaPlayer.setDataSource(audioPath);
                }
                // prepare runs synchronously, so the volume and start offset are set on a ready
                // player.
                mediaPlayer.prepare();
                mediaPlayer.setVolume(audioVolume, audioVolume);
                mediaPlayer.seekTo(audioStartMs);
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void releaseAudioPlayer() {
        Logger.log("BaseAudioActivity", "releaseAudioMediaPlayer()");
        if (mediaPlayer != null) {
            // stop is called only while the player is playing; release follows in either case.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void showPausedState() {
        super.showPausedState();
        // Mirrors the video pause; a player that is absent or not playing is left alone.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void showPlayingState() {
        super.showPlayingState();
        Logger.log("BaseAudioActivity", "play() audioMediaPlayer != null ?" + (mediaPlayer != null));
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void resetPlayState() {
        super.resetPlayState();
        Logger.log("BaseAudioActivity", "reset() audioStartTimeMs:" + audioStartMs);
        if (mediaPlayer != null) {
            // Returns the music to the chosen offset and pauses it, matching the video reset.
            mediaPlayer.seekTo(audioStartMs);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onPlayerStart() {
        super.onPlayerStart();
        Logger.log("BaseAudioActivity", "start()");
        // The player is rebuilt each time playback starts, after the base class has started.
        createAudioPlayer();
    }

    @Override
    protected void stopPlayer() {
        Logger.log("BaseAudioActivity", "stop()");
        // The base class stops first, and then the music player is freed.
        super.stopPlayer();
        releaseAudioPlayer();
    }

    /**
     * MusicFragment shows it as the track name, and null hides that name.
     */
    public String getAudioTitle() {
        return this.audioTitle;
    }

    public void goMusicSelector() {
        Logger.log("BaseAudioActivity", "goMusicSelector()");
        if (PermissionUtils.hasStoragePermission(this)) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                // Request code 101 is the one onActivityResult matches for the picked track.
                startActivityForResult(intent, 101);
            } catch (Exception e) {
                e.printStackTrace();
                logError(e);
            }
        } else {
            PermissionUtils.requestStoragePermission(this, false);
        }
    }

    protected boolean isAudioPlaying() {
        // Reports false whenever no player exists.
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public void onAudioVolumeChanged(float audioVolume) {
        this.audioVolume = audioVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.audioVolume, this.audioVolume);
        }
    }

    public void onMusicAdd(String audioPath) {
        Logger.log("BaseAudioActivity", "onMusicAdd()");
        logBuilder.append(" audioPath:").append(audioPath);
        // checkAudio yields a validity flag in first and the title in second.
        Pair<Boolean, String> pair = AudioConverter.checkAudio(this, audioPath, logBuilder);
        if (pair.first) {
            Logger.log("BaseAudioActivity", "Title:" + pair.second);
            audioTitle = pair.second;
            this.audioPath = audioPath;
            // The player is rebuilt right away so its duration can be read; if opening fails, the
            // fragment is not updated.
            createAudioPlayer();
            if (mediaPlayer != null) {
                musicFragment.setAudioDuration(mediaPlayer.getDuration());
            }
        } else {
            ToastUtils.showToast(this, "The music you added is not valid.");
        }
    }

    @Override
    public void startGeneration(Intent intent) {
        // The extras are added before delegating, so the base class sees them; audioPath is null
        // when no music is set.
        intent.putExtra("INTENT_AUDIO_START", this.audioStartMs);
        intent.putExtra("INTENT_AUDIO_PATH", this.audioPath);
        intent.putExtra("INTENT_VIDEO_VOLUME", this.videoVolume);
        intent.putExtra("INTENT_AUDIO_VOLUME", this.audioVolume);
        super.startGeneration(intent);
    }

    @Override
    public void onSeekTo(int progress) {
        // The video is paused before the music start moves; progress arrives in milliseconds from
        // MusicFragment.seekTo.
        showPausedState();
        this.audioStartMs = progress;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onRemoveMusic() {
        releaseAudioPlayer();
        // Clearing the path stops a later playback start from rebuilding the player.
        this.audioPath = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("BaseAudioActivity", "onActivityResult() requestCode:" + requestCode + " resultCode:" + resultCode);
        // Cancelled or failed results are dropped, and they do not reach the base class either.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    try {
                        String audioPath = FileUtils.getPathFromIntent(this, data);
                        Logger.log("BaseAudioActivity", "audio path:" + audioPath);
                        // Falls back to an INTENT_AUDIO_PATH extra when no path can be resolved
                        // from the returned data.
                        if (audioPath == null) {
                            audioPath = data.getStringExtra("INTENT_AUDIO_PATH");
                        }
                        if (audioPath != null) {
                            onMusicAdd(audioPath);
                        } else {
                            ToastUtils.showToast(this, "The music you add is not valid.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(this, "The music you add is not valid.");
                        logError(e);
                    }
                } else {
                    ToastUtils.showToast(this, "The music you add is not valid.");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBtnClick(View view) {
        int id = view.getId();
        // Play resumes playback, and the preview views and the pause button pause it. Replay and
        // the music button are handled here, and super.onBtnClick then runs for every click.
        if (id == R.id.play_iv) {
            showPlayingState();
        } else if (id != R.id.preview_tv
                && id != R.id.preview_iv
                && id != R.id.pause_iv) {
            if (id == R.id.replay_iv) {
                replayVideo();
            } else if (id == R.id.btn_editor_music) {
                if (currentFragment != musicFragment) {
                    // The video length is written into the fragment's arguments each time the
                    // fragment is opened, so bindViews reads the current value.
                    Bundle args = musicFragment.getArguments();
                    if (args == null) {
                        args = new Bundle();
                        // setArguments is guarded because the fragment library can refuse it once
                        // the fragment's state has been saved.
                        try {
                            musicFragment.setArguments(args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    args.putInt("BUNDLE_VIDEO_LENGTH", getVideoLength());
                    currentFragment = musicFragment;
                    showEditorFragment();
                }
            }
        } else {
            showPausedState();
        }
        super.onBtnClick(view);
    }

    protected int getVideoLength() {
        // Returns 0 at this level; MusicFragment receives this value as its video length.
        return 0;
    }

    @Override
    protected void initEditors() {
        super.initEditors();
        // A single MusicFragment is created here and reused whenever the music button is tapped;
        // both volumes start at full.
        musicFragment = new MusicFragment();
        musicFragment.setListener(this);
        this.videoVolume = 1.0f;
        this.audioVolume = 1.0f;
    }

    @Override
    public void onVideoVolumeChanged(float volume) {
        this.videoVolume = volume;
    }
}
