/*
 * Static helpers shared by the editor tests. open() starts an activity and gives its GL view a
 * SIZE square surface, and every action helper ends in settle(). settle() lets the main looper
 * run, then the GL thread, then the main looper again, so assertions see the finished result.
 */
package editor.gl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.velsavex.squarevideo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.activity.EditorActivity;

/**
 * Plays the host for an editor screen: starts it with storage granted, gives its GL view a
 * surface, and taps what the user taps.
 */
class EditorHost {
    /**
     * The surface is SIZE x SIZE, so tests give touch points as fractions of SIZE; SIZE / 4 across
     * is the middle of the left half.
     */
    static final int SIZE = 300;

    static String photo(File folder, String name) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 x 30 JPEG at quality 90; only a decodable file at the path matters.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Lets the main looper run ms, animations included.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static <T extends EditorActivity> T open(Class<T> cls, Intent intent) throws Exception {
        // The permission is granted before setup, so the activity holds it from its first
        // lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setClass points the caller's intent at cls.
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        idle(200);
        surface(activity);
        return activity;
    }

    /**
     * The GL view gets (again) its surface.
     */
    static void surface(Activity activity) throws Exception {
        BaseGLSV view = view(activity);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, SIZE, SIZE);
        settle(activity);
    }

    /**
     * Waits for the GL thread's queue, then for what it posted back.
     */
    static void settle(Activity activity) throws Exception {
        // Order matters: main-looper work may queue GL events, whose results may be posted back,
        // hence looper, GL queue, looper.
        idle(400);
        GlHost.drain(view(activity));
        idle(100);
    }

    static BaseGLSV view(Activity activity) {
        // The GL view is the first child of surface_fl.
        return (BaseGLSV) ((ViewGroup) activity.findViewById(R.id.surface_fl)).getChildAt(0);
    }

    static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle(activity);
    }

    /**
     * A toolbar button: BaseActivity drops a click within 300 ms (of the wall clock) of the last.
     */
    static void press(Activity activity, int id) throws Exception {
        // This must be a real sleep, since idling the looper does not move the wall clock.
        Thread.sleep(300);
        click(activity, id);
    }

    static GridView strip(Activity activity) {
        return activity.findViewById(R.id.strip_gv);
    }

    static void tapItem(Activity activity, int position) throws Exception {
        GridView grid = strip(activity);
        // The item view comes fresh from the adapter, and the position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle(activity);
    }

    static void touch(Activity activity, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        BaseGLSV view = view(activity);
        // A down and an up at the same point 50 ms apart, with no move between, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(activity);
    }
}
