/*
 * Trim panel. It reads the clip length and the start and end times, in milliseconds, from its
 * arguments and shows the selected span. When started, it sets up a RangeSeekBar in seconds.
 * TrimRangeListener turns user drags into setStartTime and setEndTime, which store milliseconds
 * and notify TrimListener. setRange lets the host push new values, but only while the view exists.
 */
package app.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

import com.crashlytics.android.Crashlytics;
import com.jaygoo.widget.RangeSeekBar;

public class TrimFragment extends Fragment {
    /**
     * The last thumb positions in seconds, which TrimRangeListener compares against to see which
     * thumb moved.
     */
    float startSec;
    float endSec;
    protected int durationMs;
    protected int startTimeMs;
    protected int endTimeMs;
    private RangeSeekBar rangeSeekBar;
    private TrimListener listener;
    TextView durationTv;

    public interface TrimListener {
        void onStartTimeChanged(int startTime);

        void onEndTimeChanged(int endTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.durationMs = args.getInt("BUNDLE_VIDEO_LENGTH");
        this.startTimeMs = args.getInt("BUNDLE_VIDEO_START_TIME");
        this.endTimeMs = args.getInt("BUNDLE_VIDEO_END_TIME");
        Logger.log("FragmentTrim", String.format("durationInMs:%s, startTimeMs:%s, endTimeMs:%s", this.durationMs, this.startTimeMs, this.endTimeMs));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        this.rangeSeekBar = view.findViewById(R.id.range_trim_sb);
        this.durationTv = view.findViewById(R.id.video_duration_tv);
        this.startSec = this.startTimeMs * 1.0f / 1000.0f;
        this.endSec = this.endTimeMs * 1.0f / 1000.0f;
        this.rangeSeekBar.setOnRangeChangedListener(new TrimRangeListener(this));
        // The selected span in seconds; for example, 3000 to 10500 ms shows 7.5.
        float duration = (this.endTimeMs - this.startTimeMs) * 1.0f / 1000.0f;
        showDuration(this.durationTv, duration);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared along with the view; setRange checks it, so calls after this point are ignored.
        this.rangeSeekBar = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The range is applied on every start, after onCreateView has bound the bar.
        updateRange();
    }

    private void updateRange() {
        // In seconds, e.g. 15000 ms gives 15.0.
        float durationSec = this.durationMs * 1.0f / 1000.0f;
        // The shortest span the bar allows, in seconds. For clips of 2 s or less it becomes 0.1 s
        // less than the clip, so 1.5 s gives 1.4.
        float minInterval = 2.0f;
        if (minInterval >= durationSec) {
            minInterval = durationSec - 0.1f;
        }
        Logger.log("FragmentTrim", String.format("minInterval:%s, durationSec:%s", minInterval, durationSec));
        // A zero or negative length leaves the bar unconfigured.
        if (minInterval < durationSec && durationSec > 0.0f) {
            // Exceptions from the bar are printed and sent to Crashlytics rather than propagated.
            try {
                this.rangeSeekBar.setRange(0.0f, durationSec, minInterval);
                this.rangeSeekBar.setValue(this.startTimeMs * 1.0f / 1000.0f, this.endTimeMs * 1.0f / 1000.0f);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    protected void setStartTime(float startTime) {
        // Converts seconds to milliseconds with truncation, so 7.25 gives 7250.
        this.startTimeMs = (int) (1000.0f * startTime);
        if (this.listener != null) {
            this.listener.onStartTimeChanged(this.startTimeMs);
        }
    }

    public void setRange(int startMs, int endMs, int totalLength) {
        if (this.rangeSeekBar != null && this.durationTv != null) {
            this.startTimeMs = startMs;
            this.endTimeMs = endMs;
            this.durationMs = totalLength;
            float duration = (this.endTimeMs - this.startTimeMs) * 1.0f / 1000.0f;
            // updateRange resets both thumbs, and then the label shows the new span.
            updateRange();
            showDuration(this.durationTv, duration);
        }
    }

    protected int getLayoutId() {
        return R.layout.frag_trim;
    }

    protected void setEndTime(float endTime) {
        this.endTimeMs = (int) (1000.0f * endTime);
        if (this.listener != null) {
            this.listener.onEndTimeChanged(this.endTimeMs);
        }
    }

    /**
     * Formats the seconds value with the total_time string resource.
     */
    final void showDuration(TextView view, float durationSec) {
        view.setText(getString(R.string.total_time, durationSec));
    }

    public void setListener(TrimListener listener) {
        this.listener = listener;
    }
}
