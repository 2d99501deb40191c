/*
 * Checks start-up. The application must be a CoreVideoApp whose output directory already exists. A
 * launcher start shows the title and, after a short delay, moves to the home screen. A start that
 * names another activity waits until storage, audio and camera permissions are all granted, then
 * starts that activity and finishes.
 */
package com.velsavex.videolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velsavex.corephoto.support.PermissionUtils;

import com.velsavex.squarevideo.AppSingletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.photo.SplashActivity;
import app.selector.storage.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    @Test
    public void launcherRunsTheAppAndReachesHome() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CoreVideoApp);
        assertTrue(AppStorage.getInstance().getOutputDir().isDirectory());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashScreen.class.getName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        TextView title = (TextView) ((android.view.ViewGroup) shadowOf(splash).getContentView()).getChildAt(0);
        assertEquals("Square Video", title.getText().toString());

        // Moving the main looper 150 ms forward lets the delayed hand-off to HomeActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(com.velsavex.squarevideo.HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes once it has handed off.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void targetStartsOnlyOnceStorageCameraAndAudioAreGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // The extra keyed SplashScreen names the activity to start in place of the home screen.
        Intent intent = new Intent(app, SplashScreen.class).putExtra("SplashScreen", SplashActivity.class);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // All three permissions are asked for in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Draining this intent means that later checks see only activities started after the
        // grants.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The result arrays are empty, so the screen must read the granted state itself; with
        // audio still missing, nothing starts.
        splash.onRequestPermissionsResult(PermissionUtils.PERMISSION_ALL_REQUEST, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once RECORD_AUDIO is also granted, the same empty callback starts the target and
        // finishes the splash.
        splash.onRequestPermissionsResult(PermissionUtils.PERMISSION_ALL_REQUEST, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
