/*
 * Two radio buttons choose how videos play, stored as an int mode: 2 when the parallel button
 * becomes checked, 1 for the sequence button. Each check records the mode and notifies the
 * listener if one is set. getMode returns the last recorded value, which is 2 before any change.
 */
package app.video.trim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;

public class PlayModeFragment extends Fragment {
    // 2 = parallel, 1 = sequence
    private int selectedMode = 2;
    private PlayModeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_video_play, container, false);
        RadioButton parallelRB = view.findViewById(R.id.radio_parallel);
        RadioButton sequenceRB = view.findViewById(R.id.radio_sequence);
        parallelRB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The button being unchecked also fires, with isChecked false. Filtering it out here
            // gives one callback per switch.
            if (isChecked) {
                selectedMode = 2;
                // With no listener the mode is still recorded, so getMode reflects the choice.
                if (listener != null) {
                    listener.onModeChanged(selectedMode);
                }
            }
        });
        sequenceRB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedMode = 1;
                if (listener != null) {
                    listener.onModeChanged(selectedMode);
                }
            }
        });
        return view;
    }

    public void setModeListener(PlayModeListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return selectedMode;
    }

    public interface PlayModeListener {
        void onModeChanged(int mode);
    }
}
