/*
 * Trim screen for one video, built on a base trim fragment. The base supplies the inherited
 * durationMs, startTimeMs and endTimeMs fields, and this class updates them through setStartTime
 * and setEndTime. The VideoView previews the range: it seeks to the start when prepared and
 * autoplays once, rewinds to the start on completion, and is paused or seeked as the range edges
 * move. Done hands the video index and range in milliseconds to TrimListener, then goes back. The
 * leaving flag decides whether a pause closes the screen.
 */
package app.video.trim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

public class TrimFragment extends app.activity.fragment.TrimFragment {
    /**
     * Set to true when the screen exits through cancel, done or setLeaving. Otherwise onPause
     * closes the screen itself.
     */
    private boolean leaving;
    VideoView videoView;
    private TrimListener trimListener;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int videoIndex;
    String videoPath;
    private boolean autoStart;
    StringBuilder logTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("FragmentTrim", "onCreate()");
        super.onCreate(savedInstanceState);
        logTag = new StringBuilder("FragmentTrim");

        // The fragment must be created with an arguments bundle. The video index defaults to 0,
        // and the path comes from BUNDLE_VIDEO_PATH.
        videoIndex = getArguments().getInt("BUNDLE_VIDEO_INDEX", 0);
        videoPath = getArguments().getString("BUNDLE_VIDEO_PATH");
        autoStart = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("FragmentTrim", "onCreateView()");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView actionText = view.findViewById(R.id.action_text);
        // Shows seconds with one decimal: durationMs 12345 gives 12 and 3, shown as "12.3 s".
        actionText.setText(durationMs/1000 + "." + durationMs%1000/100 + " s");

        videoView = view.findViewById(R.id.video_vv);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(mp -> {
            Logger.log("FragmentTrim", "onPreparedListener()");
            videoView.seekTo(startTimeMs);
            // The seek listener is attached to the player after the first seek request. autoStart
            // is cleared on the first completion, so later seeks from moving the range edges do
            // not restart playback.
            mp.setOnSeekCompleteListener(player -> {
                Logger.log("FragmentTrim", "onSeekCompleteListener()");
                // Start playback only after the first seek
                if (autoStart) {
                    videoView.start();
                    autoStart = false;
                }
            });
        });

        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageFitListener(this));

        // At the end of playback the video rewinds to startTimeMs and the play button shows.
        // playButton is assigned later in this method, but before this callback can run.
        videoView.setOnCompletionListener(mp -> {
            Logger.log("FragmentTrim", "onCompletion()");
            if (videoView.isPlaying()) videoView.pause();
            videoView.seekTo(startTimeMs);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        });

        playButton = view.findViewById(R.id.video_play);
        pauseButton = view.findViewById(R.id.video_pause);

        playButton.setOnClickListener(v -> {
            if (!videoView.isPlaying()) {
                videoView.start();
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        });

        pauseButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        });

        ImageButton cancelButton = view.findViewById(R.id.action_cancel);
        ImageButton doneButton = view.findViewById(R.id.action_done);

        cancelButton.setOnClickListener(v -> {
            leaving = true;
            // leaving is set before going back, so the onPause caused by leaving does not press
            // back a second time.
            getActivity().onBackPressed();
        });
        doneButton.setOnClickListener(v -> {
            // trimListener must be set via setListener before Done is tapped, otherwise this throws.
            trimListener.onTrim(videoIndex, startTimeMs, endTimeMs);
            // onTrim runs before the back press, so the listener gets the range while this
            // fragment is still attached.
            leaving = true;
            getActivity().onBackPressed();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        Logger.log("FragmentTrim", "onDestroyView()");
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("FragmentTrim", "onPause()");
        // Playback is paused first, so the video stops whether the screen stays or closes.
        pauseVideo();
        // Leave the trim screen when paused without an explicit exit
        if (!leaving) {
            // Backgrounding the app without cancel or done closes the trim screen, and no onTrim
            // call is made.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on resume, so a later pause closes the screen again.
        leaving = false;
        Logger.log("FragmentTrim", "onResume()");
    }

    private void pauseVideo() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                // The buttons are only swapped if the video was playing, so a paused screen keeps
                // its current button state.
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_trim_collage;
    }


    @Override
    protected void setEndTime(float endTime) {
        // Seconds become milliseconds, so 2.75 gives 2750. The view then seeks to the end frame
        // for preview, without pausing.
        endTimeMs = (int)(endTime*1000);
        if (videoView != null) {
            videoView.seekTo(endTimeMs);
        }
    }

    @Override
    protected void setStartTime(float startTime) {
        startTimeMs = (int)(startTime * 1000);
        // Pausing before the seek makes the preview stop on the new start frame.
        pauseVideo();
        if (videoView != null) {
            videoView.seekTo(startTimeMs);
        }
    }

    /**
     * Lets the host mark the exit as deliberate, so the next onPause does not call onBackPressed.
     */
    public void setLeaving(boolean leaving) {
        this.leaving = leaving;
    }

    public void setListener(TrimListener listener) {
        this.trimListener = listener;
    }

    public interface TrimListener {
        void onTrim(int videoIndex, int startMs, int endMs);
    }
}
