/*
 * Camera screen on top of BaseActivity: it needs both camera and storage permission before
 * building a BaseCapturePresenter, which also becomes the shared controller. It tracks device
 * orientation through a listener that is on only between onResume and onPause.
 */
package app.activity;

import android.os.Bundle;
import android.view.OrientationEventListener;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.editor.ui.BaseCapturePresenter;

import com.velsavex.corephoto.support.PermissionUtils;

public class BaseCameraActivity extends BaseActivity {

    protected BaseCapturePresenter presenter;
    /**
     * Last angle written directly by CameraOrientationListener; OrientationEventListener reports 0
     * to 359 degrees, or ORIENTATION_UNKNOWN when the device lies flat.
     */
    int orientation;
    private OrientationEventListener orientationListener;

    @Override
    protected void ensurePermissions() {
        PermissionUtils.requestCameraAndStoragePermissions(this, true);
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onBackPressed() {
        // The presenter may consume back; default back handling runs only when it returns true or
        // there is no presenter.
        if (presenter != null) {
            if (presenter.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationListener = new CameraOrientationListener(this, this);
    }

    @Override
    public void onPause() {
        Logger.log("BaseCameraActivity", "onPause Start");
        orientationListener.disable();
        super.onPause();
        Logger.log("BaseCameraActivity", "onPause End");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("BaseCameraActivity", "onResume Start");
        orientationListener.enable();
        Logger.log("BaseCameraActivity", "onResume End");
    }

    @Override
    protected void createPresenter() {
        presenter = new BaseCapturePresenter(this);
        controller = presenter;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_camera);
    }

    @Override
    protected boolean hasPermissions() {
        return PermissionUtils.hasStoragePermission(this) && PermissionUtils.hasCameraPermission(this);
    }
}
