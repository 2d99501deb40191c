/*
 * Passes a seek bar's progress to the strip's listener as a fraction: live moves go to
 * onValueChanging, and the final position goes to onValueChanged once tracking stops.
 */
package app.editor.ui;

import android.widget.SeekBar;

class SeekValueListener implements SeekBar.OnSeekBarChangeListener {
    final ThumbnailStrip strip;
    SeekValueListener(ThumbnailStrip s) { this.strip = s; }
    @Override public void onStartTrackingTouch(final SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(final SeekBar seekBar) {
        // Progress is read only when the touch ends, so the listener gets one committed value for
        // each drag.
        int v = seekBar.getProgress();
        if (strip.listener != null) strip.listener.onValueChanged(v / 100.0f);
    }
    @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (strip.listener != null) strip.listener.onValueChanging(progress / 100.0f);
    }
}
