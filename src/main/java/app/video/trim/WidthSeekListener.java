/*
 * Turns width slider progress into a border width fraction and passes it to the hosting
 * BaseCollageActivity on every change, whether or not the user made it.
 */
package app.video.trim;

import android.widget.SeekBar;

import app.activity2.BaseCollageActivity;

class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CollageBgFragment fragment;

    WidthSeekListener(CollageBgFragment collageBgFragment) {
        fragment = collageBgFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is divided by 2000, the reverse of the scaling in CollageBgFragment, so
        // progress 100 gives 0.05.
        float percent = progress * 1.0F / 100 / 20;
        if (fragment.getActivity() != null) {
            ((BaseCollageActivity) fragment.getActivity()).setBorderWidth(percent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
