/*
 * Reports volume slider moves made by the user to the owning fragment's listener, as a 0 to 1
 * volume tagged with the slot index.
 */
package app.video.trim;

import android.widget.SeekBar;

class VolumeSliderListener implements SeekBar.OnSeekBarChangeListener {
	final CollagePartFragment owner;

	VolumeSliderListener(CollagePartFragment collagePartFragment) {
		owner = collagePartFragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code, as CollagePartFragment does on binding, is not reported back.
		if (fromUser) {
			// Progress is taken as a percentage, so 50 gives a volume of 0.5.
			float volume = progress * 1.0F / 100;
			owner.listener.onVolumeChanged(owner.overlayIndex, volume);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
