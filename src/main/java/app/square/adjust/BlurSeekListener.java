/*
 * Turns the user's seek bar moves into blur radius updates on the owning BlurFragment, writing its
 * fields and forwarding the change to its listener.
 */
package app.square.adjust;

import android.widget.SeekBar;

class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BlurFragment owner;

    BlurSeekListener(BlurFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, so the setProgress call in BlurFragment does not call back. The
        // cast truncates: progress 66 gives 19.8, stored as 19.
        if (fromUser) {
            // Map the 0..100 progress to a 0..30 blur radius
            owner.blurRadius = (int)(1.0f*progress/100*30);
            owner.mode = 1;
            owner.listener.onValueChanged(owner.mode, owner.blurRadius);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
