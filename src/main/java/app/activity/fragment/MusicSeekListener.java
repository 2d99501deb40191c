/*
 * Routes the music fragment's seek bar events by view id. The music bar goes to
 * MusicFragment.seekTo, and the two volume bars go to the fragment's MusicListener. Touch start
 * and stop events are ignored.
 */
package app.activity.fragment;

import android.widget.SeekBar;

import com.velsavex.squarevideo.R;

class MusicSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MusicFragment musicFragment;

    MusicSeekListener(MusicFragment musicFragment) {
        this.musicFragment = musicFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.range_music_sb) {
            // Only user drags seek. Otherwise setProgress calls from MusicFragment would feed back
            // into seekTo.
            if (fromUser) {
                this.musicFragment.seekTo(progress);
            }
        } else if (seekBar.getId() == R.id.audio_volumn_sb) {
            if (this.musicFragment.listener != null) {
                // The volume is progress divided by 100, so 50 gives 0.5; events are dropped while
                // no listener is set.
                this.musicFragment.listener.onAudioVolumeChanged(progress * 1.0f / 100.0f);
            }
        } else if (seekBar.getId() == R.id.video_volumn_sb && this.musicFragment.listener != null) {
            this.musicFragment.listener.onVideoVolumeChanged(progress * 1.0f / 100.0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
