/*
 * Camera capture screen. It picks the segmented or the simple capture helper from a preference and
 * needs storage, camera and audio permissions.
 */
package app.activity2;

import android.os.Bundle;

import app.activity.BaseCameraActivity;
import com.velsavex.squarevideo.R;
import app.video.capture.CaptureLayoutHelper;
import app.video.capture.TouchCaptureHelper;
import app.video.capture.base.CameraBaseHelper;

import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.PreferenceStore;

public class CaptureActivity extends BaseCameraActivity {

    @Override
    protected void ensurePermissions() {
        PermissionUtils.requestAllPermissions(this, true);
    }

    protected CameraBaseHelper createSimpleCapture() {
        return new CaptureLayoutHelper(this);
    }

    protected CameraBaseHelper createSegmentCapture() {
        return new TouchCaptureHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createPresenter() {
        // Segmented capture is the default when the preference is unset.
        boolean segCapture = PreferenceStore.peekInstance().getBoolean("PREF_SEG_CAPTURE", true);
        if (segCapture) {
            this.presenter = createSegmentCapture();
        } else {
            this.presenter = createSimpleCapture();
        }
        // One helper object serves as both presenter and controller.
        this.controller = this.presenter;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_capture);
    }

    @Override
    protected boolean hasPermissions() {
        // All three permissions are required; ensurePermissions asks for them together.
        return PermissionUtils.hasStoragePermission(this) &&
                PermissionUtils.hasCameraPermission(this) &&
                PermissionUtils.hasAudioPermission(this);
    }

}
