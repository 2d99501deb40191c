/*
 * Adds play, stop and select buttons to the base music fragment, driving playback through the
 * hosting BaseCollageActivity. updateUi picks which buttons show: play or stop while audio has a
 * duration, otherwise select when the activity has audio paths. Seeking always returns the buttons
 * to the stopped state.
 */
package app.video.trim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavex.squarevideo.R;
import app.activity2.BaseCollageActivity;
import app.activity.fragment.MusicFragment;

public class CollageMusicFragment extends MusicFragment {
    private TextView playButton;
    private TextView stopButton;
    private TextView selectButton;
    private boolean expanded;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_collage_music, container, false);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        playButton = view.findViewById(R.id.music_play);
        stopButton = view.findViewById(R.id.music_stop);
        selectButton = view.findViewById(R.id.music_select);

        // Play and stop swap each other's visibility at once rather than waiting for updateUi.
        playButton.setOnClickListener(v -> {
            ((BaseCollageActivity) getActivity()).requestPlayingState();
            playButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        });

        stopButton.setOnClickListener(v -> {
            ((BaseCollageActivity) getActivity()).requestResetPlayState();
            playButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        });

        selectButton.setOnClickListener(v -> ((BaseCollageActivity) getActivity()).showMusicListDialog());
    }

    @Override
    protected void updateUi() {
        super.updateUi();

        if (playButton != null) {
            // A positive duration counts as loaded audio, with the seek bar and the play or stop
            // pair on offer.
            if (audioDuration > 0) {
                // When expanded, set through setExpanded, the seek bar is hidden even with audio
                // loaded.
                if (expanded) {
                    musicSeekBar.setVisibility(View.GONE);
                } else {
                    musicSeekBar.setVisibility(View.VISIBLE);
                }

                // The playing state is read from the activity, so the button pair follows playback
                // begun elsewhere.
                if (((BaseCollageActivity) getActivity()).isAudioPlaying()) {
                    playButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }

                // With audio loaded the select button is hidden; it appears only when no duration
                // is known.
                selectButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);

                // Without loaded audio, select shows only if the activity has at least one audio
                // path; a null or empty array hides it.
                String[] musics = ((BaseCollageActivity) getActivity()).getAudioPaths();
                if (musics != null && musics.length > 0) {
                    selectButton.setVisibility(View.VISIBLE);
                } else {
                    selectButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setExpanded(boolean value) {
        expanded = value;
    }

    @Override
    protected void seekTo(int time) {
        super.seekTo(time);

        // After a seek the play button shows again, as for a stopped track.
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }
}
