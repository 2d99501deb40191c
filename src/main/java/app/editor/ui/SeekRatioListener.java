/*
 * Turns a seek bar's integer progress into a ratio for the strip's listener: every progress change
 * goes to onRatioChanging, and the released value goes to onRatioChanged.
 */
package app.editor.ui;

import android.widget.SeekBar;

class SeekRatioListener implements SeekBar.OnSeekBarChangeListener {
    final ThumbnailStrip strip;
    SeekRatioListener(ThumbnailStrip s) { this.strip = s; }
    @Override public void onStartTrackingTouch(final SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(final SeekBar seekBar) {
        int v = seekBar.getProgress();
        if (strip.listener != null) strip.listener.onRatioChanged(v / 100.0f);
    }
    @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Android calls this for programmatic changes too, when fromUser is false, and the
        // listener hears those as well.
        if (strip.listener != null) strip.listener.onRatioChanging(progress / 100.0f);
    }
}
