/*
 * Turns volume slider moves made by the user into the editor's video volume.
 */
package app.activity2;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VideoEditor activity;
    SeekBarListener(VideoEditor activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the volume, so progress set from code is not echoed back;
        // progress is divided by 100, so 50 becomes 0.5f.
        if(fromUser){
            activity.onVideoVolumeChanged(progress*1.0f/100);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
