/*
 * Builds the adjust panel. It has a radio group with an "All" entry plus one numbered entry per
 * video, and four icons. Each icon sends the selected video index to the AdjustListener as a flip,
 * a rotate or a size toggle. The host activity must be a VideoEditorActivity, because the video
 * count and scale mode are read from it. setListener must be called before any icon is tapped. The
 * size icon is redrawn from the activity's scale mode after each toggle, so the activity holds
 * that state.
 */
package app.square.adjust;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.selector.VideoEditorActivity;

public class AdjustFragment extends Fragment {
    protected AdjustListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_video_adjust, container, false);

        // The loop runs count+1 times, so 3 videos give buttons All, 1, 2, 3. Each gets a
        // generated id because RadioGroup tracks the checked button by id.
        int videoCount = ((VideoEditorActivity) getActivity()).getVideoCount();
        RadioGroup videosRG = view.findViewById(R.id.videos_sg);
        for (int i = 0; i < videoCount+1; ++i) {
            RadioButton radioButton = new RadioButton(getActivity());
            // "All" starts checked, so getSelectedIndex returns -1 until the user picks a video.
            if (i == 0) {
                radioButton.setChecked(true);
                radioButton.setText("All");
            } else {
                radioButton.setText(String.valueOf(i));
            }
            radioButton.setId(View.generateViewId());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not density-scaled.
            params.leftMargin = 8;
            params.rightMargin = 8;
            radioButton.setLayoutParams(params);
            videosRG.addView(radioButton);
        }

        ImageView flipXIV = view.findViewById(R.id.flipx_iv);
        ImageView flipYIV = view.findViewById(R.id.flipy_iv);
        ImageView rotateIV = view.findViewById(R.id.rotation_iv);

        flipXIV.setOnClickListener(v -> {
            int videoIndex = getSelectedIndex(videosRG);
            listener.flipHorizontal(videoIndex);
        });
        flipYIV.setOnClickListener(v -> {
            int videoIndex = getSelectedIndex(videosRG);
            listener.flipVertical(videoIndex);
        });
        rotateIV.setOnClickListener(v -> {
            int videoIndex = getSelectedIndex(videosRG);
            listener.rotate(videoIndex);
        });

        ImageView sizeIV = view.findViewById(R.id.size_iv);
        updateSizeIcon(sizeIV, (((VideoEditorActivity) getActivity()).getScaleMode()));

        sizeIV.setOnClickListener(v -> {
            int videoIndex = getSelectedIndex(videosRG);
            listener.toggleSize(videoIndex);
            // The icon is refreshed after the listener call so it shows the scale mode the
            // listener just changed.
            updateSizeIcon(sizeIV, (((VideoEditorActivity) getActivity()).getScaleMode()));
        });

        // With a single video the group is hidden and "All" stays checked, so every action goes
        // out with index -1.
        if (videoCount == 1) {
            videosRG.setVisibility(View.GONE);
        } else {
            videosRG.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void updateSizeIcon(ImageView icon, int type) {
        // Scale mode 1 shows photo_full_big; any other value shows photo_fit_big.
        boolean zoomFit = type == 1;
        if (zoomFit) {
            icon.setImageResource(R.drawable.photo_full_big);
        } else {
            icon.setImageResource(R.drawable.photo_fit_big);
        }
    }

    private int getSelectedIndex(RadioGroup radioGroup) {
        // This is the checked button's position among the group's children. With "All" at 0,
        // button "2" sits at 2 and yields video index 1.
        int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));

        // The first button is "All", which maps to -1
        int videoIndex = index - 1;
        Logger.log("FragmentSquareAdjust", "getVideoIndex() videoIndex:" + videoIndex);
        return videoIndex;
    }

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives -1 for all videos, or a zero-based video index.
     */
    public interface AdjustListener {
        void flipVertical(int videoIndex);
        void flipHorizontal(int videoIndex);
        void rotate(int videoIndex);
        void toggleSize(int videoIndex);
    }
}
