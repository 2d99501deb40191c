/*
 * Routes app startup to a target activity after a short delay. With no SplashScreen extra it uses
 * the home layout and resolves the HomeActivity class under the app's package name; when the
 * intent carries a Class in that extra, it uses the camera layout and requires storage and camera
 * permissions before launching. A permission denial ends the activity without launching anything.
 */
package app.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavex.corephoto.support.PermissionUtils;

import com.velsavex.squarevideo.R;
/**
 * Lightweight splash screen shown during app startup.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Resolved in onCreate and read by the delayed launch, so it must be set before
     * launchTargetDelayed runs.
     */
    private Class<?> targetClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String homeClassName = getPackageName() + ".HomeActivity";
        try {
            targetClass = (Class<?>) getIntent().getSerializableExtra("SplashScreen");
            if (targetClass == null) {
                setContentView(R.layout.splash_home);
                targetClass = Class.forName(homeClassName);
                launchTargetDelayed();
            } else {
                setContentView(R.layout.splash_camera);
                checkPermissionsThenLaunch();
            }
        } catch (ClassNotFoundException ex) {
            // If the home class cannot be found, the error is only logged and the splash stays on
            // screen with nothing launched.
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Any result is rechecked against both permissions, and a denial of either one finishes
        // the splash.
        if (PermissionUtils.hasStoragePermission(this)
                && PermissionUtils.hasCameraPermission(this)) {
            checkPermissionsThenLaunch();
        } else {
            finish();
        }
    }

    protected void checkPermissionsThenLaunch() {
        if (PermissionUtils.hasStoragePermission(this)
                && PermissionUtils.hasCameraPermission(this)) {
            launchTargetDelayed();
        } else {
            // The permission result arrives in onRequestPermissionsResult, which calls this method
            // again.
            PermissionUtils.requestCameraAndStoragePermissions(this, true);
        }
    }

    protected void launchTargetDelayed() {
        // The Handler binds to the calling thread's looper, here the main thread, and runs the
        // launch after 100 ms.
        new Handler().postDelayed(() -> {
            Intent intent = getIntent();
            if (intent != null) {
                // A launcher start gets a fresh intent; any other start reuses the incoming intent
                // so its extras reach the target.
                if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                    intent = new Intent(SplashActivity.this, targetClass);
                } else {
                    intent.setClass(SplashActivity.this, targetClass);
                    // setFlags replaces every existing flag; forwarding the result lets the target
                    // answer this activity's caller directly.
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }
            } else {
                intent = new Intent(SplashActivity.this, targetClass);
            }
            startActivity(intent);
            // The splash finishes after launching, so back never returns to it.
            finish();
        }, 100);
    }
}
