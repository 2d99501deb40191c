/*
 * Robolectric tests of the capture and filters-camera screens on a 360 by 640 dp screen. open
 * grants the camera, audio and storage permissions, builds the activity, idles, and calls settle.
 * settle hands the GL view a 300 by 300 surface by calling its callbacks directly, then idles the
 * main looper, waits for a marker queued on the view, and idles again. useRecorder swaps the
 * view's recorder field for StatusRecorder by reflection, and hold drives the record button with
 * real touch events, real sleeps and looper time.
 */
package app.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;
import com.velsavex.videolib.FiltersCameraActivity;
import com.velsavex.videolib.SplashScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.activity2.CaptureActivity;
import app.camera.view.CameraRecordView;
import app.camera.view.VideoRecordView;
import editor.gl.BaseGLSV;
import video.recorder.MuxerRecorder;

/**
 * The camera screens under a host with no camera hardware or codecs: the GL view gets its surface
 * from the test, and a recorder that only reports its status stands for the encoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CameraScreensTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /**
     * Reports what a working recorder reports, or fails to start as it does with no camera.
     */
    static class StatusRecorder extends MuxerRecorder {
        /**
         * When set, startProcessing throws instead of reporting a status, as a recorder with no
         * camera does.
         */
        boolean failing;
        /**
         * Counts every start attempt, failed or not, so a test can tell a quick tap from a
         * recording.
         */
        int starts;

        @Override
        public void startProcessing() {
            starts++;
            if (failing) {
                throw new IllegalStateException("no encoder");
            }
            // Only a start that gets past the failure check reports a status.
            setStatus(2);
        }

        @Override
        public void stop() {
            setStatus(4);
        }

        /**
         * Frames are dropped, so no video is ever written; this is why the merge in the segment
         * test fails.
         */
        @Override
        public void onVideoFrame(long presentationTimeNs) {
        }
    }

    /**
     * The capture screen's progress bar pulses for as long as it shows: frames follow the test's
     * clock, so that idling ends.
     */
    @Before
    public void framesFollowTheClock() {
        // With the choreographer paused and a 16 ms frame delay, frames come only as the looper
        // clock advances, so an endless animation cannot keep idling from returning.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private static void idle(long ms) {
        // Advances the test clock by ms and runs whatever main-looper work falls due in that time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static BaseGLSV view(Activity activity) {
        // The GL view must be the first child of surface_fl, or the cast fails.
        return (BaseGLSV) ((ViewGroup) activity.findViewById(R.id.surface_fl)).getChildAt(0);
    }

    /**
     * The GL view gets its surface; then its queue and what it posted back run.
     */
    private static void settle(Activity activity, boolean surface) throws Exception {
        BaseGLSV view = view(activity);
        if (surface) {
            // No real GL context exists, so the callbacks are called with null arguments, and
            // these tests depend on the view accepting them.
            view.onSurfaceCreated(null, null);
            view.onSurfaceChanged(null, 300, 300);
        }
        idle(100);
        CountDownLatch latch = new CountDownLatch(1);
        // The marker is queued behind whatever the surface callbacks queued, so its countdown
        // shows that work has been reached.
        view.queueEvent(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // The second idle runs what the GL side posted back to the main thread.
        idle(100);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // The permissions are granted before the build so the activity does not start a permission
        // request, which the permissionless test below relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // setClass keeps the intent's extras, so an intent taken from the splash screen can be
        // reused here.
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        idle(200);
        settle(activity, true);
        return activity;
    }

    private static StatusRecorder useRecorder(CameraRecordView view) throws Exception {
        StatusRecorder recorder = new StatusRecorder();
        recorder.setStatusListener(view);
        // The field is looked up by name at run time, so renaming it in CameraRecordView breaks
        // these tests only when they run.
        Field field = CameraRecordView.class.getDeclaredField("recorder");
        field.setAccessible(true);
        // The status listener was set first, so statuses from the swapped recorder reach the view.
        field.set(view, recorder);
        return recorder;
    }

    /**
     * Presses the record button and holds it for holdMs of the wall clock, which the helper reads.
     */
    private static void hold(Activity activity, long holdMs) throws Exception {
        View button = activity.findViewById(R.id.camera_capture_ib);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Looper time past the long-press timeout lets the held button start recording before the
        // hold begins.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        settle(activity, false);
        Thread.sleep(holdMs);
        // After the real-time sleep, 50 ms of looper time runs anything that fell due before the
        // release.
        idle(50);
        // The release keeps the press's down time and reports holdMs later as its event time.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMs, MotionEvent.ACTION_UP, 10, 10, 0));
        settle(activity, false);
    }

    @Test
    public void theSplashOpensTheCaptureScreenWithItsCameraViewAndControls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app, SplashScreen.class).putExtra("SplashScreen", CaptureActivity.class)).setup().get();
        // 150 ms of looper time lets the splash start its next screen.
        idle(150);
        Intent started = shadowOf(splash).getNextStartedActivity();
        // The splash starts the class passed in its "SplashScreen" extra.
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());

        CaptureActivity activity = open(CaptureActivity.class, started);
        assertTrue(view(activity) instanceof VideoRecordView);
        assertNull(ShadowToast.getLatestToast());
        // A fresh capture screen shows the record and switch buttons, while the segment controls
        // stay hidden until something is recorded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_capture_ib).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_progress_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.capture_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_switch_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_settings_btn).getVisibility());
    }

    @Test
    public void holdingTheRecordButtonRecordsASegmentThatTheBarShowsAndDeleteRemoves() throws Exception {
        CaptureActivity activity = open(CaptureActivity.class, new Intent());
        VideoRecordView view = (VideoRecordView) view(activity);
        StatusRecorder recorder = useRecorder(view);
        ProgressBar bar = activity.findViewById(R.id.svideo_progress);

        // A hold of 1100 ms records one segment, which the progress bar then shows.
        hold(activity, 1100);
        assertEquals(1, recorder.starts);
        assertTrue(recorder.isFinished());
        assertEquals(1, view.getVideoPaths().size());
        assertTrue(bar.getProgress() > 0);
        assertEquals(0xffffd400, ((ColorDrawable) activity.findViewById(R.id.svideo_progress_min).getBackground()).getColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_ll).getVisibility());

        // The recorder here writes no video, so the merge fails: the segment stays for another try.
        activity.findViewById(R.id.capture_save).performClick();
        // The failed merge shows the processing error and keeps the segment controls, so the user
        // can try again.
        assertEquals(activity.getString(R.string.str_error_process), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_ll).getVisibility());
        // Real time passes between the two clicks, because nothing advances the looper clock here.
        Thread.sleep(300);
        activity.findViewById(R.id.capture_cancel).performClick();
        // Cancel removes the segment, resets the bar and hides the controls again.
        assertEquals(0, view.getVideoPaths().size());
        assertEquals(0, bar.getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.capture_ll).getVisibility());
    }

    @Test
    public void aRecorderThatFailsIsReportedAndTheNextPressRecordsAgain() throws Exception {
        CaptureActivity activity = open(CaptureActivity.class, new Intent());
        VideoRecordView view = (VideoRecordView) view(activity);
        StatusRecorder recorder = useRecorder(view);
        recorder.failing = true;

        hold(activity, 100);
        // A start that throws is reported with the camera-failed toast, and no segment is kept.
        assertEquals(activity.getString(R.string.camera_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, view.getVideoPaths().size());
        assertEquals(View.GONE, activity.findViewById(R.id.capture_ll).getVisibility());

        recorder.failing = false;
        // A second of wall clock separates the failed hold from the next press.
        Thread.sleep(1000);
        View button = activity.findViewById(R.id.camera_capture_ib);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up come 10 ms apart, before the long-press timeout the idle below covers, so
        // the tap never starts the recorder.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        settle(activity, false);
        // The only start so far is the failed one from the first hold.
        assertEquals("a quick tap records nothing", 1, recorder.starts);

        Thread.sleep(1000);
        hold(activity, 1100);
        // After another pause, a full hold starts the recorder a second time and keeps one
        // segment.
        assertEquals(2, recorder.starts);
        assertEquals(1, view.getVideoPaths().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_ll).getVisibility());
    }

    @Test
    public void withoutItsPermissionsTheCameraAsksForThemAndItsButtonsDoNothing() throws Exception {
        FiltersCameraActivity activity = Robolectric.buildActivity(FiltersCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FiltersCameraActivity.class)).setup().get();
        // Without permissions, the activity starts the system permission request when it is built.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.camera_r1_btn).performClick();
        // The button does nothing while the permissions are missing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theSimpleCaptureReportsAFailedRecordingAsNoSavedFile() throws Exception {
        // With segment capture off, a single click records instead of a hold.
        PreferenceStore.peekInstance().putBoolean("PREF_SEG_CAPTURE", false);
        CaptureActivity activity = open(CaptureActivity.class, new Intent());
        useRecorder((CameraRecordView) view(activity)).failing = true;

        activity.findViewById(R.id.camera_capture_ib).performClick();
        settle(activity, false);
        assertEquals(activity.getString(R.string.camera_failed), ShadowToast.getTextOfLatestToast());
        // Exactly one toast appears, so the failure is not reported twice.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theFiltersCameraRandomizesPicksFromItsStripsAndReturnsThePhotoToTheCell() throws Exception {
        // INTENT_DONE_TO_FINISH makes the activity finish with a result once the photo is taken.
        FiltersCameraActivity activity = open(FiltersCameraActivity.class, new Intent().putExtra("INTENT_DONE_TO_FINISH", true));
        // The presenter is reached through the GL view's blend listener.
        BaseCapturePresenter presenter = (BaseCapturePresenter) view(activity).getBlendListener();
        assertTrue(presenter.primaryOperations.contains(presenter.primaryOperation));

        String before = presenter.primaryOperation + " " + presenter.secondaryOperation;
        // A random pick may repeat the current pair, so the button is pressed up to five times,
        // stopping as soon as the pair changes.
        for (int i = 0; i < 5 && before.equals(presenter.primaryOperation + " " + presenter.secondaryOperation); i++) {
            Thread.sleep(300);
            activity.findViewById(R.id.camera_r1_btn).performClick();
            settle(activity, false);
        }
        assertNotEquals(before, presenter.primaryOperation + " " + presenter.secondaryOperation);

        activity.findViewById(R.id.btn_texture).performClick();
        // A second of looper time lets the strip finish showing before it is read.
        idle(1000);
        ThumbnailStrip strip = activity.findViewById(R.id.strip);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.strip_gv).getVisibility());
        // The strip opens with the current secondary operation selected.
        assertEquals(presenter.secondaryOperations.indexOf(presenter.secondaryOperation), strip.selectedIndex);
        GridView grid = activity.findViewById(R.id.strip_gv);
        // Clicking position 1 makes the second entry of secondaryOperations the current one.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(presenter.secondaryOperations.get(1), presenter.secondaryOperation);

        Thread.sleep(300);
        activity.findViewById(R.id.camera_capture_ib).performClick();
        settle(activity, false);
        // With the done extra set, the capture ends the activity and returns INTENT_OUT_PATH
        // naming a non-empty file.
        assertTrue(activity.isFinishing());
        String out = shadowOf(activity).getResultIntent().getStringExtra("INTENT_OUT_PATH");
        assertTrue(new File(out).length() > 0);
    }
}
