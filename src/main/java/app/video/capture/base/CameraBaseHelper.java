/*
 * Base camera presenter that records one clip to outputPath with a start/stop toggle and manages
 * the blend operations applied to the preview. The camera view reports status codes through
 * onProgress, which on the UI thread refreshes state and dispatches 2, 3 and 4 to onRecordStart,
 * onRecordError and onRecordStop. Start hides the quit and switch buttons and runs a 100 ms Timer
 * that RecordTimerTask uses to count and show elapsed time; stop restores the controls, cancels
 * the Timer and reports the saved path, except when reached through onRecordError. Subclasses
 * override these hooks to change how recording is driven.
 */
package app.video.capture.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseCameraActivity;
import app.blend.callback.BlendListener;
import app.blend.item.BlendItem;
import app.editor.ui.BaseCapturePresenter;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.camera.view.CameraRecordView;
import app.selector.storage.AppStorage;

import com.velsavex.corephoto.support.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;

public class CameraBaseHelper extends BaseCapturePresenter implements BlendListener {
    /**
     * Package-visible so RecordTimerTask can advance elapsedMillis on the timer thread and show it
     * on the UI thread.
     */
    TextView timerText;
    long elapsedMillis;
    private boolean recording;
    /**
     * True only during onRecordError's call to onRecordStop.
     */
    private boolean failed;
    protected ImageButton captureButton;
    private ImageButton switchButton;
    private ImageButton quitButton;
    /**
     * A new Timer per recording start; cancelled in onRecordStop.
     */
    private Timer timer;

    public CameraBaseHelper(BaseCameraActivity cameraActivity) {
        super(cameraActivity);
    }

    @Override
    protected void createCameraView() {
        this.cameraView = new CameraRecordView(this.activity, this, this.trace);
    }

    private void startRecording() {
        ((CameraRecordView) this.cameraView).startRecord(this.outputPath);
        this.refreshControls();
        // Set after the start call; onProgress also clears it on error and stop statuses.
        this.recording = true;
    }

    protected void stopRecording() {
        ((CameraRecordView) this.cameraView).stopRecord();
        this.refreshControls();
        this.recording = false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.selectedBorder = this.activity.getResources().getDrawable(R.drawable.border_selected_video_op);
        this.captureButton = this.activity.findViewById(R.id.camera_capture_ib);
        this.primaryColor = this.activity.getResources().getColor(R.color.colorPrimary);
        // Defaults to the first primary and secondary operations, so both lists must be non-empty
        // here.
        this.primaryOperation = this.primaryOperations.get(0);
        this.secondaryOperation = this.secondaryOperations.get(0);
        // A new path in the app output directory with a generated name; TouchCaptureHelper also
        // merges its segments into it.
        this.outputPath = new File(AppStorage.getInstance().getOutputDir(), ToastUtils.newFileName() + ".mp4").getAbsolutePath();
    }

    @Override
    protected void initToolbar() {
        this.activity.setSupportActionBar(this.toolbar);
        if (this.activity.getSupportActionBar() != null) {
            this.activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        this.toolbar.setContentInsetsAbsolute(0, 0);
        this.toolbarLayout = this.activity.getLayoutInflater().inflate(R.layout.toolbar_camera_capture, new LinearLayout(this.activity), false);
        this.toolbar.addView(this.toolbarLayout);
        this.switchButton = this.toolbarLayout.findViewById(R.id.camera_switch_btn);
        this.quitButton = this.toolbarLayout.findViewById(R.id.camera_quit);
        this.timerText = this.toolbarLayout.findViewById(R.id.timer_tv);
        // The timer stays hidden until a recording starts; flash, self-timer and settings stay
        // hidden.
        this.timerText.setVisibility(View.GONE);
        this.toolbarLayout.findViewById(R.id.flash_mode_btn).setVisibility(View.GONE);
        this.toolbarLayout.findViewById(R.id.self_timer_btn).setVisibility(View.GONE);
        this.toolbarLayout.findViewById(R.id.camera_settings_btn).setVisibility(View.GONE);
    }

    @Override
    public void randomizeOperations() {
        this.resetOperations();
        // Resets first, then picks one operation from each list and applies them to the camera
        // view.
        this.primaryOperation = this.pickRandom(new List[]{this.primaryOperations});
        this.secondaryOperation = this.pickRandom(new List[]{this.secondaryOperations});
        this.applyOperations();
    }

    @Override
    public void applyOperations() {
        this.cameraView.setOperation(this.primaryOperation, this.secondaryOperation);
    }

    @Override
    public void selectItem(int index) {
        BlendItem item = this.currentOperations.get(index);
        // On tab 1 the chosen item also becomes the primary operation before the base selection
        // runs.
        if (this.currentTab == 1) {
            this.primaryOperation = item;
        }

        super.selectItem(index);
    }

    @Override
    public void onCaptureClicked() {
        if (!this.recording) {
            this.startRecording();
        } else {
            this.stopRecording();
        }

    }

    protected void onRecordStart() {
        this.captureButton.setImageResource(R.drawable.record_stop);
        if (this.quitButton != null) {
            this.quitButton.setVisibility(View.GONE);
        }

        if (this.switchButton != null) {
            this.switchButton.setVisibility(View.GONE);
        }

        if (this.timerText != null) {
            this.timerText.setVisibility(View.VISIBLE);
            this.timer = new Timer();
            this.elapsedMillis = 0L;
            // The first tick fires at once, so the display reads 00.1 s right after start and
            // advances every 100 ms.
            this.timer.schedule(new RecordTimerTask(this), 0L, 100L);
        }

    }

    protected void onRecordStop() {
        this.captureButton.setImageResource(R.drawable.btn_capture);
        if (this.switchButton != null) {
            this.switchButton.setVisibility(View.VISIBLE);
        }

        if (this.quitButton != null) {
            this.quitButton.setVisibility(View.VISIBLE);
        }

        if (this.timerText != null) {
            this.timerText.setVisibility(View.GONE);
            // The Timer is only cancelled when timerText exists, matching where it was created.
            if (this.timer != null) {
                this.timer.cancel();
            }
        }

        // A stop reached through onRecordError reports nothing as saved.
        if (this.failed) {
            return;
        }
        this.showToast(this.outputPath);
        this.onVideoSaved(this.outputPath);
    }

    protected void onRecordError() {
        // An error resets the controls like a normal stop.
        this.failed = true;
        this.onRecordStop();
        this.failed = false;
    }

    protected void showToast(String message) {
        ToastUtils.showLongToast(this.activity, message);
    }

    @Override
    public void updateFlashButton() {
        // Keeps the flash button hidden whenever an update is requested.
        if (this.toolbarLayout != null) {
            View flashButton = this.toolbarLayout.findViewById(R.id.flash_mode_btn);
            flashButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hook called with the output path after a stop without error, and by TouchCaptureHelper after
     * merging; empty here.
     */
    protected void onVideoSaved(String path) {
    }

    @Override
    public void onProgress(int recordStatus) {
        Logger.log("CameraBaseHelper", "onRecordChange() status:" + recordStatus);
        // Handlers run on the UI thread because they change views; any other status only refreshes
        // state.
        this.activity.runOnUiThread(() -> {
            this.refreshState();
            switch (recordStatus) {
                case 2:
                    this.onRecordStart();
                    break;
                case 3:
                    this.recording = false;
                    this.onRecordError();
                    break;
                case 4:
                    this.recording = false;
                    this.onRecordStop();
            }

        });
    }

    @Override
    public void handleClick(int id) {
        // Clicks on the r1 and resolution buttons are swallowed; every other id goes to the base
        // handler.
        if (id != R.id.camera_r1_btn && id != R.id.camera_resolution_btn) {
            super.handleClick(id);
        }

    }

    @Override
    public void onValueChanged(int value) {
    }
}
