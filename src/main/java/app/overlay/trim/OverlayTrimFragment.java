/*
 * Shows a trim bar for an overlay and reports its ends as fractions of the clip. Start and end
 * fractions arrive through arguments (defaults 0 and 1), are read in onCreate, scaled to the bar's
 * 0–100 range, and pushed into the bar on every resume. applyRange routes new values either into
 * arguments before the fragment is added or straight to the live bar. Drags flow back through
 * OverlayRangeListener, which updates startPercent and endPercent and calls the RangeListener.
 */
package app.overlay.trim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.media.model.params.ClipParams;

import com.jaygoo.widget.RangeSeekBar;

public class OverlayTrimFragment extends Fragment {
    private float startTime;
    private float endTime;
    private RangeSeekBar seekBar;
    /**
     * Package-visible, like startPercent and endPercent, so OverlayRangeListener can read them;
     * when null, drags are only recorded in the percents.
     */
    OverlayTrimFragment.RangeListener listener;
    float startPercent;
    float endPercent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("FragmentOverlayTrim", "onCreate()");
        // Expects arguments to be set; applyRange with notAdded true creates them when absent.
        Bundle args = this.getArguments();
        this.startTime = args.getFloat("BUNDLE_OVERLAY_START_TIME", 0.0F);
        this.endTime = args.getFloat("BUNDLE_OVERLAY_END_TIME", 1.0F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("FragmentOverlayTrim", "onCreateView()");
        View view = inflater.inflate(R.layout.frag_trim_overlay, container, false);
        // Seeded from the fractions so the listener's change checks start from the initial ends,
        // e.g. 0.2 becomes 20.
        this.startPercent = this.startTime * 100.0F;
        this.endPercent = this.endTime * 100.0F;
        this.seekBar = view.findViewById(R.id.range_trim_sb);
        this.seekBar.setRange(0.0F, 100.0F);
        this.seekBar.setOnRangeChangedListener(new OverlayRangeListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("FragmentOverlayTrim", "onResume");
        // Reapplies the fractions read in onCreate, not ones passed later through updateRange.
        this.updateRange(this.startTime, this.endTime);
    }

    /**
     * With notAdded true, the values go into arguments for onCreate to read. Otherwise the live bar
     * is moved. getStartTime and getEndTime supply the start and end fractions.
     */
    public static void applyRange(OverlayTrimFragment fragment, ClipParams params, boolean notAdded) {
        Logger.log("FragmentOverlayTrim", "isNotAdded:" + notAdded + " startF:" + params.getStartTime() + " endF:" + params.getEndTime());
        if (notAdded) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }

            args.putFloat("BUNDLE_OVERLAY_START_TIME", params.getStartTime());
            args.putFloat("BUNDLE_OVERLAY_END_TIME", params.getEndTime());
        } else {
            fragment.updateRange(params.getStartTime(), params.getEndTime());
        }

    }

    /**
     * Does nothing before onCreateView has set the bar; fractions 0.2 and 0.8 move the thumbs to
     * 20 and 80.
     */
    public void updateRange(float startF, float endF) {
        Logger.log("FragmentOverlayTrim", "update() startF:" + startF + " endF:" + endF);
        if (this.seekBar != null) {
            this.seekBar.setValue(startF * 100.0F, endF * 100.0F);
        }

    }

    public void setListener(OverlayTrimFragment.RangeListener listener) {
        this.listener = listener;
    }

    public interface RangeListener {
        void onEndChanged(float endTime);

        void onStartChanged(float startTime);
    }
}
