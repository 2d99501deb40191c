/*
 * Music panel of the editor. It shows either an add prompt or, once audio is loaded, the track
 * name, the remove and optional change buttons, a start-offset seek bar and optional volume bars.
 * The host passes the audio length through setAudioDuration and the video length through the
 * BUNDLE_VIDEO_LENGTH argument. User actions go back through MusicListener, with seek and volume
 * events routed by the shared MusicSeekListener. updateUi recomputes all visibility from
 * audioDuration on each call.
 */
package app.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.activity2.BaseAudioActivity;
import com.velsavex.squarevideo.R;
import app.photo.Logger;

public class MusicFragment extends Fragment {
    MusicListener listener;
    /**
     * Audio length in milliseconds; 0 means there is no music and selects the empty layout.
     */
    protected float audioDuration;
    private float videoDuration;
    private TextView titleTv;
    private TextView musicNameTv;
    private TextView removeButton;
    private TextView changeButton;
    private LinearLayout volumeLayout;
    protected SeekBar musicSeekBar;
    /**
     * One listener instance serves all the seek bars and tells them apart by view id.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new MusicSeekListener(this);

    public interface MusicListener {
        void onAudioVolumeChanged(float audioVolume);

        void onVideoVolumeChanged(float videoVolume);

        void onSeekTo(int startMs);

        void onRemoveMusic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createView(inflater, container);
        bindViews(contentView);
        updateUi();
        return contentView;
    }

    /**
     * Can be overridden to supply another layout; bindViews accepts layouts that lack the change
     * button or the volume row.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_music, container, false);
    }

    /**
     * May be called before the view exists; updateUi then does nothing, and onCreateView applies
     * the value later.
     */
    public void setAudioDuration(int duration) {
        this.audioDuration = duration;
        updateUi();
    }

    protected void bindViews(View holder) {
        // The arguments must be set before the view is built, or getArguments returns null here.
        this.videoDuration = getArguments().getInt("BUNDLE_VIDEO_LENGTH");
        this.musicNameTv = holder.findViewById(R.id.music_name_tv);
        this.titleTv = holder.findViewById(R.id.music_add);
        this.titleTv.setOnClickListener(v -> ((BaseAudioActivity) getActivity()).goMusicSelector());
        if (holder.findViewById(R.id.music_change) != null) {
            this.changeButton = holder.findViewById(R.id.music_change);
            this.changeButton.setOnClickListener(v -> ((BaseAudioActivity) getActivity()).goMusicSelector());
        }
        this.removeButton = holder.findViewById(R.id.music_remove);
        // Clears the duration first, so the panel returns to the add prompt before the listener
        // drops the audio.
        this.removeButton.setOnClickListener(v -> {
            MusicFragment.this.audioDuration = 0.0f;
            MusicFragment.this.updateUi();
            MusicFragment.this.listener.onRemoveMusic();
        });
        this.musicSeekBar = holder.findViewById(R.id.range_music_sb);
        this.musicSeekBar.setOnSeekBarChangeListener(this.seekListener);
        View ll = holder.findViewById(R.id.music_volume_ll);
        if (ll != null) {
            this.volumeLayout = (LinearLayout) ll;
            SeekBar videoSeekbar = holder.findViewById(R.id.video_volumn_sb);
            SeekBar audioSeekbar = holder.findViewById(R.id.audio_volumn_sb);
            videoSeekbar.setOnSeekBarChangeListener(this.seekListener);
            audioSeekbar.setOnSeekBarChangeListener(this.seekListener);
        }
    }

    protected void updateUi() {
        // Does nothing until the views are bound and the fragment is attached, because the title
        // comes from the host activity.
        if (this.removeButton != null && this.musicSeekBar != null && this.titleTv != null && getActivity() != null) {
            String audioTitle = ((BaseAudioActivity) getActivity()).getAudioTitle();
            // A name shown here is hidden again below whenever there is no audio duration.
            if (audioTitle != null) {
                this.musicNameTv.setVisibility(View.VISIBLE);
                this.musicNameTv.setText(audioTitle);
            } else {
                this.musicNameTv.setVisibility(View.GONE);
            }
            if (this.audioDuration > 0.0f) {
                this.removeButton.setVisibility(View.VISIBLE);
                this.musicSeekBar.setVisibility(View.VISIBLE);
                if (this.volumeLayout != null) {
                    this.volumeLayout.setVisibility(View.VISIBLE);
                }
                if (this.changeButton != null) {
                    this.changeButton.setVisibility(View.VISIBLE);
                }
                this.titleTv.setVisibility(View.GONE);
                // The bar works in whole seconds, so 60000 ms gives a max of 60, and it restarts
                // at 0 on every update.
                this.musicSeekBar.setProgress(0);
                this.musicSeekBar.setMax((int) (this.audioDuration / 1000.0f));
                return;
            }
            this.removeButton.setVisibility(View.GONE);
            this.musicNameTv.setVisibility(View.GONE);
            this.musicSeekBar.setVisibility(View.GONE);
            if (this.volumeLayout != null) {
                this.volumeLayout.setVisibility(View.GONE);
            }
            if (this.changeButton != null) {
                this.changeButton.setVisibility(View.GONE);
            }
            this.titleTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Progress is in seconds, and a start is accepted only if the audio left after it still covers
     * the whole video. For example, with 60000 ms of audio and a 15000 ms video, progress 30 gives
     * 30000 + 15000 < 60000, so it seeks to 30000 ms. Progress 50 gives 65000, so the bar snaps to
     * 45.
     */
    protected void seekTo(int progress) {
        Logger.log("FragmentMusic", "seekTo() max:" + progress + " videoDuration:" + this.videoDuration + " audioDuration:" + this.audioDuration);
        int tempProgress = progress * 1000;
        if (tempProgress + this.videoDuration < this.audioDuration) {
            this.listener.onSeekTo(tempProgress);
            return;
        }
        // The remaining audio would be shorter than the video: snap back to the latest usable start
        float time = (this.audioDuration - this.videoDuration) / 1000.0f;
        // Audio shorter than the video gives a negative time, which is clamped to 0.
        int endValue = time < 0.0f ? 0 : (int) time;
        this.musicSeekBar.setProgress(endValue);
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }
}
