/*
 * Records a video as a series of press-and-hold segments, capped at 30 seconds in total. A long
 * press on the capture button starts a segment in a new file; releasing stops it once at least one
 * second has been recorded across all segments, and otherwise sets stopPending so progressRunnable
 * stops it when that second is reached. Each stop appends the segment's length to segmentDurations
 * and a mark to the progress bar; deleteLastSegment removes both together, and a save or an error
 * clears them. Saving merges the segment files into outputPath.
 */
package app.video.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.activity.BaseCameraActivity;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.camera.view.VideoRecordView;
import app.video.capture.base.CameraBaseHelper;
import app.selector.AudioInfoLoader;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corevideo.view.progress.VideoProgressLayout;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class TouchCaptureHelper extends CameraBaseHelper implements View.OnTouchListener {
    private long lastTapTime;
    /**
     * Start of the current segment; stays 0 until the first segment starts, which isLongEnough
     * treats as too short.
     */
    private long recordStartTime;
    private long longPressTimeout;
    /**
     * Set only by longPressRunnable, so a release can tell a hold from a short tap.
     */
    private boolean longPressed;
    private boolean hasError = false;
    /**
     * While true, onTouch consumes every event and progressRunnable stops the segment at the
     * one-second minimum.
     */
    private boolean stopPending = false;
    private boolean isRecording;
    /**
     * Lengths in ms of finished segments in recording order; their sum is the total used by the
     * cap and minimum checks.
     */
    private List<Integer> segmentDurations = new LinkedList<>();
    private VideoProgressLayout progressView;
    private Handler handler = new Handler();
    /**
     * Posted from ACTION_DOWN and removed on release, so it fires only when the finger stays down
     * for longPressTimeout.
     */
    private Runnable longPressRunnable = () -> {
        this.longPressed = true;
        this.startLongPressRecording();
    };
    private View captureLayout;
    // Recording is capped at 30000 ms in total; progress is the recorded fraction of that.
    private Runnable progressRunnable = () -> {
        Logger.log("CameraBaseHelper", "mIsRecording:" + this.isRecording);
        if (!this.isRecording) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long duration = this.getTotalDuration();
        // Example: 5000 ms in earlier segments and 2000 ms into this one give (2000 + 5000) /
        // 30000 ≈ 0.233.
        float progress = (currentTime - this.recordStartTime + duration) / 30000.0F;
        Logger.log("CameraBaseHelper", "progress:" + progress);
        VideoRecordView videoView = (VideoRecordView) this.cameraView;
        // A release that came before the one-second minimum is honoured here as soon as the
        // minimum is reached.
        if (this.stopPending && duration + (currentTime - this.recordStartTime) >= 1000.0F) {
            this.isRecording = false;
            this.stopPending = false;
            videoView.stopRecord();
        } else if (progress >= 1.0F) {
            this.isRecording = false;
            videoView.stopRecord();
        } else {
            this.updateProgress(progress);
            // Re-posts itself about every 16 ms until a stop branch runs or the callbacks are
            // removed.
            this.handler.postDelayed(this.progressRunnable, 16L);
        }
    };

    public TouchCaptureHelper(BaseCameraActivity cameraActivity) {
        super(cameraActivity);
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        // Shown after a segment stops, hidden while recording and when no segments remain.
        this.captureLayout = cameraActivity.findViewById(R.id.capture_ll);
    }

    @Override
    protected void createCameraView() {
        this.cameraView = new VideoRecordView(this.activity, this, this.trace);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.progressView = this.activity.findViewById(R.id.video_progress_layout);
        this.activity.runOnUiThread(() -> {
            progressView.setMax(1000);
            progressView.setProgress(0.0F);
        });
        // Touch handling replaces click handling on the capture button, so segments follow the
        // finger.
        this.captureButton.setOnTouchListener(this);
    }

    @Override
    protected void onRecordStart() {
        Logger.log("CameraBaseHelper", "onRecordStart");
    }

    @Override
    protected void onRecordStop() {
        Logger.log("CameraBaseHelper", "onRecordStop");
        // Runs instead of the base stop handling, so no toast or saved-path report follows a
        // segment.
        this.segmentDurations.add((int) (System.currentTimeMillis() - this.recordStartTime));
        int totalDuration = this.getTotalDuration();
        // With 9000 ms recorded before and a 3200 ms segment, the mark lands at 12200 / 30000 ≈
        // 0.41.
        this.progressView.progressBar.addMark(totalDuration / 30000.0F);
        this.showCaptureLayout();
        this.handler.removeCallbacks(this.progressRunnable);
    }

    @Override
    protected void onRecordError() {
        Logger.log("CameraBaseHelper", "onRecordError");
        // An error drops all durations and breakpoints. hasError makes releases do nothing but
        // drop a pending long press until the next start clears it.
        this.hasError = true;
        this.isRecording = false;
        this.handler.removeCallbacks(this.progressRunnable);
        this.segmentDurations.clear();
        this.hideCaptureLayout();
        this.progressView.progressBar.clearMarks();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A pending stop blocks new presses until progressRunnable ends the segment.
        if (this.stopPending) {
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    long currentTime = System.currentTimeMillis();
                    // Ignore presses that follow the previous one within a second.
                    if (currentTime - this.lastTapTime < 1000.0F) {
                        return false;
                    }

                    this.lastTapTime = currentTime;
                    this.longPressed = false;
                    // Posted on the button view, so removeCallbacks on the same view at release
                    // cancels it.
                    v.postDelayed(this.longPressRunnable, this.longPressTimeout);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.removeCallbacks(this.longPressRunnable);
                    if (!this.hasError) {
                        if (this.longPressed) {
                            // E.g. 400 ms before plus 500 ms now is under 1000, so the stop is
                            // deferred to progressRunnable.
                            this.stopPending = !this.isLongEnough();
                            if (!this.stopPending) {
                                v.setPressed(false);
                                this.stopLongPressRecording();
                            }
                        } else {
                            // A release before the long-press timeout only shows this hint; no
                            // segment was started.
                            ToastUtils.showToast(this.activity, "Press and Hold to record.");
                        }
                    }
                default:
                    return false;
            }
        }
    }

    private void startLongPressRecording() {
        Logger.log("CameraBaseHelper", "triggerLongTouchStart() mIsRecording:" + this.isRecording);
        // At the cap a press only shows a notice; no new segment starts.
        if (this.getTotalDuration() / 30000.0F >= 1.0F) {
            Toast toast = Toast.makeText(this.activity, "You have recorded to max length.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if (!this.isRecording) {
                this.isRecording = true;
                ((VideoRecordView) this.cameraView).startRecord(this.createVideoFile());
                // Taken after startRecord returns, and used both for progress and for the
                // segment's length at stop.
                this.recordStartTime = System.currentTimeMillis();
                this.handler.post(this.progressRunnable);
                this.hideCaptureLayout();
                this.stopPending = false;
                // A fresh start clears the error state set by onRecordError.
                this.hasError = false;
            }

        }
    }

    private void stopLongPressRecording() {
        Logger.log("CameraBaseHelper", "triggerLongTouchEnd() mIsRecording:" + this.isRecording);
        // Skips the stop when progressRunnable has already stopped the segment and cleared
        // isRecording.
        if (this.isRecording) {
            ((VideoRecordView) this.cameraView).stopRecord();
            this.isRecording = false;
        }

    }

    private boolean isLongEnough() {
        Logger.log("CameraBaseHelper", "onTouchUp()");
        if (this.recordStartTime == 0L) {
            return false;
        } else {
            long currentTime = System.currentTimeMillis();
            return this.getTotalDuration() + (currentTime - this.recordStartTime) >= 1000.0F;
        }
    }

    private void updateProgress(float progress) {
        this.progressView.setProgress(progress);
    }

    private int getTotalDuration() {
        int totalDuration = 0;

        for (int d : this.segmentDurations) {
            totalDuration += d;
        }

        return totalDuration;
    }

    @Override
    public void handleClick(int id) {
        // Save merges the segments and cancel deletes the last one; every other id goes to the
        // base handler.
        if (id == R.id.capture_save) {
            this.saveVideo();
        } else if (id == R.id.capture_cancel) {
            this.deleteLastSegment();
        } else {
            super.handleClick(id);
        }

    }

    /**
     * Left empty so the base start/stop toggle does not run here; recording follows onTouch
     * instead.
     */
    @Override
    public void onCaptureClicked() {
    }

    private void deleteLastSegment() {
        Logger.log("CameraBaseHelper", "deleteLastSegment() mSegDurations.size:" + this.segmentDurations.size());
        // File, mark and duration of the last segment are removed together so they stay in step;
        // segments of 4000 and 6000 ms leave progress at 4000 / 30000 ≈ 0.133.
        if (this.segmentDurations.size() > 0) {
            ((VideoRecordView) this.cameraView).deleteLastVideo();
            this.progressView.progressBar.removeLastMark();
            this.segmentDurations.remove(this.segmentDurations.size() - 1);
            int totalDuration = this.getTotalDuration();
            this.updateProgress(totalDuration / 30000.0F);
        }

        // Shown only while segments remain, even when nothing was deleted.
        if (this.segmentDurations.size() > 0) {
            this.showCaptureLayout();
        } else {
            this.hideCaptureLayout();
        }

    }

    private void showCaptureLayout() {
        this.captureLayout.setVisibility(View.VISIBLE);
    }

    private void hideCaptureLayout() {
        this.captureLayout.setVisibility(View.GONE);
    }

    private void saveVideo() {
        List<String> paths = ((VideoRecordView) this.cameraView).getVideoPaths();
        if (paths.size() > 0) {
            try {
                AudioInfoLoader.mergeVideos(paths, this.outputPath);
                // Segment state is cleared once merged; a failed merge keeps it for another save.
                this.segmentDurations.clear();
                this.hideCaptureLayout();
                this.progressView.progressBar.clearMarks();

                // When a result is requested the merged path goes back to the caller and the
                // activity closes; otherwise the onVideoSaved hook receives it.
                if (this.returnResult) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_OUT_PATH", this.outputPath);
                    this.activity.setResult(Activity.RESULT_OK, intent);
                    this.activity.finish();
                } else {
                    this.onVideoSaved(this.outputPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                ToastUtils.showToast(this.activity, this.activity.getString(R.string.str_error_process));
            }

        }
    }

    private String createVideoFile() {
        long videoId = System.currentTimeMillis();
        File file = ToastUtils.getOutputFile(videoId + ".mp4");

        try {
            // A failed creation is only logged; the path is returned regardless for the recorder
            // to use.
            file.createNewFile();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }
}
