/*
 * Turns user drags on the fragment's 0–100 range bar into fraction callbacks: each moved thumb is
 * reported to the fragment's listener divided by 100, then stored as the fragment's new percent,
 * so an unchanged thumb is not reported again.
 */
package app.overlay.trim;

import app.photo.Logger;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

class OverlayRangeListener implements OnRangeChangedListener {
    final OverlayTrimFragment fragment;

    OverlayRangeListener(OverlayTrimFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRangeChanged(RangeSeekBar seekBar, float min, float max, boolean isFromUser) {
        Logger.log("FragmentOverlayTrim", "min:" + min + " max:" + max + " isFromUser:" + isFromUser);
        // Changes not flagged as coming from the user are skipped and leave the stored percents as
        // they were.
        if (isFromUser) {
            // Compared with the last stored value, so moving only the right thumb reports only
            // onEndChanged; a left thumb dragged to 25 calls onStartChanged(0.25).
            if (min != this.fragment.startPercent) {
                if (this.fragment.listener != null)
                    this.fragment.listener.onStartChanged(min * 1.0F / 100.0F);
                this.fragment.startPercent = min;
            }
            if (max != this.fragment.endPercent) {
                if (this.fragment.listener != null)
                    this.fragment.listener.onEndChanged(max * 1.0F / 100.0F);
                this.fragment.endPercent = max;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {
    }
}
