/*
 * Stand-in for Jaygoo RangeSeekBar's listener (not served by any registry here): told of each change
 * of the two values, and when a drag of the left or right thumb starts and stops.
 */
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
