package app.selector;

import app.photo.SplashActivity;

import com.velsavex.corephoto.support.PermissionUtils;

/**
 * Launches the target only when storage, camera and audio permissions are all granted.
 */
public class StoragePermissionActivity extends SplashActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-checks the real permission state instead of grantResults; if any is still missing,
        // the splash closes without asking again.
        if (PermissionUtils.hasStoragePermission(this) && PermissionUtils.hasCameraPermission(this) && PermissionUtils.hasAudioPermission(this)) {
            checkPermissionsThenLaunch();
        } else {
            finish();
        }
    }

    @Override
    protected void checkPermissionsThenLaunch() {
        if (PermissionUtils.hasStoragePermission(this) && PermissionUtils.hasCameraPermission(this) && PermissionUtils.hasAudioPermission(this)) {
            launchTargetDelayed();
        } else {
            // Asks for all three again, with the flag passed as true.
            PermissionUtils.requestAllPermissions(this, true);
        }
    }
}
