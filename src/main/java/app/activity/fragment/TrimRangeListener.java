/*
 * Passes RangeSeekBar changes to TrimFragment. It acts only on user drags, so the values set in
 * updateRange do not echo back as edits.
 */
package app.activity.fragment;

import app.photo.Logger;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

class TrimRangeListener implements OnRangeChangedListener {
    final TrimFragment trimFragment;

    TrimRangeListener(TrimFragment trimFragment) {
        this.trimFragment = trimFragment;
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        Logger.log("FragmentTrim", "min:" + leftValue + " max:" + rightValue + " isFromUser:" + isFromUser);
        if (isFromUser) {
            // Each side notifies only if its thumb moved, and then its cached seconds value is
            // updated.
            if (leftValue != this.trimFragment.startSec) {
                this.trimFragment.setStartTime(leftValue);
                this.trimFragment.startSec = leftValue;
            }
            if (rightValue != this.trimFragment.endSec) {
                this.trimFragment.setEndTime(rightValue);
                this.trimFragment.endSec = rightValue;
            }
            // The label shows the span; for example, thumbs at 3.0 and 10.5 give 7.5.
            this.trimFragment.showDuration(this.trimFragment.durationTv, rightValue - leftValue);
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }
}
