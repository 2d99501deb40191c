/*
 * Turns a seek bar's integer progress into a fraction for the strip's listener: each progress
 * change goes to onValueChanging, and the value at release goes to onValueChanged.
 */
package app.editor.ui;

import android.widget.SeekBar;

class SeekFractionListener implements SeekBar.OnSeekBarChangeListener {
    final ThumbnailStrip strip;
    SeekFractionListener(ThumbnailStrip s) { this.strip = s; }
    @Override public void onStartTrackingTouch(final SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(final SeekBar seekBar) {
        int v = seekBar.getProgress();
        // Dividing by 100.0f scales progress, so 37 becomes 0.37f.
        if (strip.listener != null) strip.listener.onValueChanged(v / 100.0f);
    }
    @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (strip.listener != null) strip.listener.onValueChanging(progress / 100.0f);
    }
}
