/*
 * Turns radius slider progress into a border radius fraction and passes it to the hosting
 * BaseCollageActivity on every change, whether or not the user made it.
 */
package app.video.trim;

import android.widget.SeekBar;

import app.activity2.BaseCollageActivity;

class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CollageBgFragment fragment;

    RadiusSeekListener(CollageBgFragment collageBgFragment) {
        fragment = collageBgFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is divided by 1000, the reverse of the scaling in CollageBgFragment, so
        // progress 100 gives 0.1.
        float percent = progress * 1.0F / 100 / 10;
        if (fragment.getActivity() != null) {
            ((BaseCollageActivity) fragment.getActivity()).setBorderRadius(percent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
