/*
 * Runs a live camera screen. The constructor reads the intent, builds the camera view, uses it as
 * the surface view, inflates the toolbar and starts the scene, in that order. On each onReset the
 * camera is reopened on the UI thread with its preview on the view's frame texture, and the first
 * reset also applies the random operations. The tab buttons switch the strip between the effect
 * and texture lists. A tapped item becomes the primary or secondary operation, and the view always
 * receives both together. Capture shows the busy layer and asks the view for a frame, which
 * onBitmapReady saves.
 */
package app.editor.ui;

import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velsavex.squarevideo.R;

import app.activity.BaseCameraActivity;
import app.blend.item.BlendItem;
import app.camera.view.CameraRecordView;
import app.photo.SettingsActivity;
import editor.gl.BaseGLSV;

import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.corephoto.support.ToastUtils;

import java.util.List;

/**
 * The presenter of a camera screen: the camera's picture in a GL view with an effect (tab 1) and a
 * texture (tab 2) on it, and a capture button that takes a photo to outputPath. Back leaves the
 * screen unless the presenter keeps it.
 */
public class BaseCapturePresenter extends EditorScreen {
    /**
     * The trace the camera view writes to.
     */
    protected StringBuilder trace;
    /**
     * The GL view the camera previews into. The same object is stored as surfaceView for the
     * shared editor code.
     */
    protected BaseGLSV cameraView;
    protected List<BlendItem> primaryOperations;
    protected List<BlendItem> secondaryOperations;
    /**
     * The list the open tab shows; selectItem indexes into it.
     */
    protected List<BlendItem> currentOperations;
    protected BlendItem primaryOperation;
    protected BlendItem secondaryOperation;
    /**
     * 1 means the effect tab and 2 the texture tab. It is 0 until a tab opens, and selectItem
     * treats 0 like the texture tab.
     */
    protected int currentTab;
    protected Drawable selectedBorder;
    protected int primaryColor;
    /**
     * Read from INTENT_DONE_TO_FINISH; EditorScreen.onSaved reads the same extra straight from the
     * intent.
     */
    protected boolean returnResult;
    protected Toolbar toolbar;
    protected View toolbarLayout;
    protected View rootView;
    private Camera camera;
    /**
     * Set on the first onReset, so later resets reopen the camera without rolling the operations
     * again.
     */
    private boolean viewReady;

    public BaseCapturePresenter(BaseCameraActivity activity) {
        super(activity);
        // debugLog comes from the base classes, and the camera view is given that same builder.
        trace = debugLog;
        rootView = activity.findViewById(R.id.root_rl);
        toolbar = activity.findViewById(R.id.toolbar);
        returnResult = activity.getIntent().getBooleanExtra("INTENT_DONE_TO_FINISH", false);
        onLoadStart();
        // The random operations for this screen's mode, 1, read from the settings.
        pendingOperations = SettingsActivity.getDefaultRandomOps(getMode(), activity);
        // Subclasses that override createCameraView must set cameraView, because surfaceView is
        // taken from it on the next line.
        createCameraView();
        surfaceView = cameraView;
        initViews();
        initToolbar();
        adjustLayout();
        // The view joins the layout only after the toolbar and the layout adjustments are done.
        addSurfaceView();
        startScene();
    }

    @Override
    protected int getMode() {
        return 1;
    }

    public boolean handleBackPressed() {
        return true;
    }

    protected void createCameraView() {
        cameraView = new CameraRecordView(activity, this, trace);
    }

    /**
     * The effects and the textures to choose from, and how the open tab is marked.
     */
    protected void initViews() {
        primaryOperations = allFilters;
        secondaryOperations = assetFilters;
        selectedBorder = activity.getResources().getDrawable(R.drawable.border_selected_video_op);
    }

    protected void initToolbar() {
        toolbarLayout = activity.getLayoutInflater().inflate(R.layout.toolbar_camera_capture, toolbar, false);
        toolbar.addView(toolbarLayout);
    }

    protected void adjustLayout() {
    }

    /**
     * The view has its size and a new texture: the camera draws into it, and the first time the
     * operations of the mode's settings go on.
     */
    @Override
    public void onReset() {
        super.onReset();
        // Every reset reopens the camera against the view's current frame texture, and the work is
        // posted to the UI thread.
        activity.runOnUiThread(this::openCamera);
        if (!viewReady) {
            viewReady = true;
            resetOperations();
        }
    }

    private void openCamera() {
        // Any camera still held is stopped and released first, so a reopen after a reset or a
        // switch never holds two cameras.
        releaseCamera();
        try {
            // The camera id is read from the preference store, which switchCamera updates.
            camera = Camera.open(PreferenceStore.peekInstance().getCameraId());
            camera.setPreviewTexture(cameraView.getFrameTexture());
            camera.startPreview();
            updateFlashButton();
        } catch (Exception e) {
            // Any failure while opening or attaching the camera is passed to the view instead of
            // being thrown.
            cameraView.reportError(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            PreferenceStore store = PreferenceStore.peekInstance();
            // Flips between ids 0 and 1, so 0 becomes 1 and 1 becomes 0. This only runs when there
            // is more than one camera.
            store.putInt("PREF_CAMERA_ID", 1 - store.getCameraId());
            openCamera();
        }
    }

    /**
     * The camera or its recorder failed: the screen says so and stays.
     */
    @Override
    public void onError() {
        activity.runOnUiThread(() -> ToastUtils.showToast(activity, activity.getString(R.string.camera_failed)));
        super.onError();
    }

    /**
     * The operations of the mode's settings, rolled again.
     */
    public void randomizeOperations() {
        resetOperations();
    }

    @Override
    protected void applyOperation() {
        // Copies the shared selections from EditorScreen into this presenter's own fields before
        // applying them.
        primaryOperation = selectedFilter;
        secondaryOperation = selectedAsset;
        applyOperations();
    }

    public void applyOperations() {
        cameraView.setOperation(primaryOperation, secondaryOperation);
    }

    private void showTab(int tab, List<BlendItem> operations, BlendItem selected) {
        currentTab = tab;
        currentOperations = operations;
        currentList = operations;
        // indexOf gives -1 when the selected operation isn't in the list, and then nothing is
        // marked as selected.
        currentIndex = operations.indexOf(selected);
        updateStage(tab);
        refreshControls();
    }

    /**
     * The item at index of the open tab goes on the picture.
     */
    public void selectItem(int index) {
        // index must lie within the open tab's list. The item replaces only that tab's operation;
        // the other keeps its value.
        BlendItem item = currentOperations.get(index);
        if (currentTab == 1) {
            primaryOperation = item;
        } else {
            secondaryOperation = item;
        }
        // Writes the pair back to the shared fields so that applyOperation sees the same choice.
        selectedFilter = primaryOperation;
        selectedAsset = secondaryOperation;
        currentIndex = index;
        strip.setSelectedIndex(index);
        applyOperations();
    }

    @Override
    public void onItemClick(int position) {
        selectItem(position);
    }

    /**
     * Takes the picture as it is shown, effects included.
     */
    public void onCaptureClicked() {
        // Each capture gets a new JPEG file name, and onSaved later reports that path.
        outputPath = ToastUtils.getOutputFile(ToastUtils.newFileName() + ".jpg").getAbsolutePath();
        // Shows the busy layer before the capture starts; refreshState hides it again.
        onFinish();
        // The view renders the frame and hands the bitmap to onBitmapReady, which saves it.
        cameraView.captureFrame(this::onBitmapReady);
    }

    /**
     * The camera has opened. This camera has no flash control.
     */
    public void updateFlashButton() {
    }

    public void onValueChanged(int value) {
    }

    /**
     * The open tab is marked.
     */
    public void refreshControls() {
        markTab(R.id.btn_effect, currentTab == 1);
        markTab(R.id.btn_texture, currentTab == 2);
    }

    private void markTab(int id, boolean open) {
        View tab = activity.findViewById(id);
        if (tab != null) {
            // A tab missing from the current layout is skipped.
            tab.setBackground(open ? selectedBorder : null);
        }
    }

    /**
     * The camera view reported a change: whatever the screen waited for is over.
     */
    public void refreshState() {
        // onCancel hides the busy layer that a capture showed.
        onCancel();
    }

    @Override
    public void onButtonClick(int id) {
        handleClick(id);
    }

    public void handleClick(int id) {
        if (id == R.id.camera_capture_ib) {
            onCaptureClicked();
        } else if (id == R.id.camera_r1_btn) {
            randomizeOperations();
        } else if (id == R.id.camera_switch_btn) {
            switchCamera();
        } else if (id == R.id.camera_quit) {
            activity.finish();
        } else if (id == R.id.btn_effect) {
            showTab(1, primaryOperations, primaryOperation);
        } else if (id == R.id.btn_texture) {
            showTab(2, secondaryOperations, secondaryOperation);
        } else {
            // Ids not handled here go to the shared menu handling.
            onMenuItemSelected(id);
        }
    }

    /**
     * Frees the camera and pauses the view with the screen.
     */
    @Override
    public void onPause() {
        // The camera is freed before the view pauses, so a paused screen never holds it.
        releaseCamera();
        cameraView.onPause();
    }

    /**
     * Resumes the view, which opens the camera again once it has its surface; the settings may
     * have changed the random operations.
     */
    @Override
    public void onResume() {
        cameraView.onResume();
        pendingOperations = SettingsActivity.getDefaultRandomOps(getMode(), activity);
    }
}
