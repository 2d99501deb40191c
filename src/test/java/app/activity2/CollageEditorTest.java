/*
 * Runs SecondaryRouterActivity end to end under Robolectric on two fake clips of 4 s and 6 s. The
 * test sizes the GL surface by hand, then sets a border width, swaps two cells, picks sequence
 * recording and confirms Done. It then checks the intent handed to VideoGenerator. Every user step
 * is followed by settle, so the main looper and the GL view's event queue both catch up before the
 * next assertion.
 */
package app.activity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;
import com.velsavex.videolib.SecondaryRouterActivity;
import com.velsavex.videolib.VideoGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.blend.source.ZoomablePageView;
import app.media.model.TrackClip;
import app.video.overlay2.OverlayEditView;

/**
 * The video collage editor on two clips that the media shadows describe; the test gives the
 * collage view its surface and taps what the user taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CollageEditorTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private BaseCollageActivity editor;
    private OverlayEditView view;

    /**
     * The file holds 1024 zero bytes and is not a real video. Its duration and video flag come
     * only from the metadata shadow, keyed by the returned path.
     */
    private String clip(String name, String durationMs) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return file.getPath();
    }

    private void settle() throws Exception {
        // Idles the main looper, waits until a no-op queued on the GL view has run (so all GL work
        // queued before it is done), then idles again for whatever that work posted back.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        CountDownLatch latch = new CountDownLatch(1);
        view.queueEvent(latch::countDown);
        // Fails the test if the GL queue does not drain within 10 seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void click(int id) throws Exception {
        editor.findViewById(id).performClick();
        settle();
    }

    private void tap(float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 10 ms apart, with no meta state, read as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        // The extra second lets main-looper work posted with a delay of up to a second run before
        // the next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String totalTime() {
        return ((TextView) editor.findViewById(R.id.action_tv)).getText().toString();
    }

    @Test
    public void twoClipsFillTwoCellsThatTheBorderAndASwapReachAndDoneExports() throws Exception {
        // With the choreographer paused, frame callbacks advance only as the test idles the
        // looper, 16 ms per frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        String first = clip("first.mp4", "4000");
        String second = clip("second.mp4", "6000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondaryRouterActivity.class)
                .putExtra("INTENT_PATHS", new String[]{first, second})
                .putExtra("INTENT_OUT_PATH", new File(folder.getRoot(), "out.mp4").getPath());
        editor = Robolectric.buildActivity(SecondaryRouterActivity.class, intent).setup().get();
        view = (OverlayEditView) editor.overlayEditor;
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // There is no real GL context, so the renderer callbacks are called directly with nulls. A
        // 300x300 surface puts x = 60 in the left cell and x = 240 in the right.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 300, 300);
        settle();

        // The references are kept so the swap check compares the same item objects in their new
        // order.
        ZoomablePageView a = view.getOverlays().get(0);
        ZoomablePageView b = view.getOverlays().get(1);
        assertEquals(2, view.getOverlays().size());
        View preview = editor.findViewById(R.id.video_rl);
        assertTrue(preview.getTop() >= editor.findViewById(R.id.toolbar).getBottom()
                && preview.getBottom() <= editor.findViewById(R.id.editor_fl).getTop() && preview.getHeight() > 0);
        // Played together, the collage lasts as long as its longest clip.
        assertEquals("6.0 s", totalTime());

        click(R.id.btn_editor_adjust);
        click(R.id.menu_bg_border);
        SeekBar width = editor.findViewById(R.id.width_operation_sb);
        // fromUser is true so the listener treats the change as a user drag; a progress of 100 is
        // expected to give a width of 0.05.
        shadowOf(width).getOnSeekBarChangeListener().onProgressChanged(width, 100, true);
        settle();
        assertEquals(0.05f, view.getBorderWidth(), 1e-6f);

        // The left cell is picked, swap is asked for, and the right cell is the one to swap with.
        tap(60, 150);
        click(R.id.collage_swap);
        tap(240, 150);
        assertEquals(Arrays.asList(b, a), view.getOverlays());

        // Back closes the adjust panel so the record button is reachable.
        editor.onBackPressed();
        settle();
        click(R.id.btn_editor_record);
        click(R.id.radio_sequence);
        // In sequence the clips play one after the other: 4.0 s + 6.0 s = 10.0 s, against 6.0 s
        // when played together.
        assertEquals("10.0 s", totalTime());

        click(R.id.action_done);
        // Done shows a confirmation dialog under tag "2"; its positive button starts the export.
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("2");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoGenerator.class.getName(), started.getComponent().getClassName());
        ArrayList<TrackClip> parts = started.getParcelableArrayListExtra("INTENT_VIDEO_PARTS");
        // The swap put the second clip's cell first, so its path leads the exported parts.
        assertEquals(Arrays.asList(second, first), Arrays.asList(parts.get(0).getPath(), parts.get(1).getPath()));
        // The record mode carried after choosing sequence.
        assertEquals(1, started.getIntExtra("INTENT_VIDEO_RECORD_MODE", 0));
        // The border width set earlier reaches the export unchanged.
        assertEquals(0.05f, started.getFloatExtra("INTENT_VIDEO_BORDER_WIDTH", 0), 1e-6f);
    }
}
