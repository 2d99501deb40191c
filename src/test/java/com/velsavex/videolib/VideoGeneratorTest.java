/*
 * Runs the render-progress screen against a hand-driven service link. Setup records the connect
 * intent, replies with status 0 to get the start intent, then reports status 1 and 2 and checks
 * the progress wheel. The tests then end the render with status 5, let the real SquareMediaService
 * fail on a clip with no video, or back out and cancel. Choreographer frames are paused with a
 * fixed delay, so every reply is followed by idle() before anything is checked.
 */
package com.velsavex.videolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velsavex.corevideo.view.ProgressWheel;
import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.media.model.MediaInfo;

import com.velsavex.videolib.service.media.SquareMediaService;

/**
 * The generator screen opened with the extras the square editor sends. The test plays the host's
 * part: it takes the Messenger from the connect intent the screen sends, and delivers the status
 * messages the render service sends through it (what = status, arg1 = percent, obj = error).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGeneratorTest {

    /** The render service that the square editor names. */
    private static final Class<?> SERVICE = SquareMediaService.class;

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the error test can drive pause, stop and destroy itself.
     */
    private ActivityController<VideoGenerator> controller;
    private VideoGenerator generator;
    private Messenger client;
    private Intent connect;
    private Intent start;
    private File output;

    /** Opens the screen, answers its connect with status 0, then reports start and 50%. */
    @Before
    public void openAndStart() throws Exception {
        // Frames are paused and spaced 16 ms apart, so views update only when idle moves the
        // clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        output = new File(folder.getRoot(), "out.mp4");
        MediaInfo clip = new MediaInfo();
        // One 5000 ms clip, with its end set to its full duration.
        clip.durationMs = clip.endMs = 5000;
        Intent intent = new Intent(app, VideoGenerator.class)
                .putExtra("INTENT_SERVICE_CLASS", SERVICE)
                .putExtra("INTENT_VIDEO_MODELS", new MediaInfo[]{clip})
                .putExtra("INTENT_VIDEO_WIDTH", 720)
                .putExtra("INTENT_VIDEO_HEIGHT", 720)
                .putExtra("INTENT_OUT_PATH", output.getPath())
                .putExtra("INTENT_FROM_OTHER_APP", false);
        controller = Robolectric.buildActivity(VideoGenerator.class, intent).setup();
        generator = controller.get();

        connect = nextServiceIntent("ACTION_CONNECT");
        client = connect.getParcelableExtra("INTENT_MESSENGER");
        // Status 0 answers the connect, and only then is ACTION_START expected, carrying the
        // width, path and clip from the screen's own extras.
        reply(0, 0, null);
        start = nextServiceIntent("ACTION_START");
        assertEquals(720, start.getIntExtra("INTENT_VIDEO_WIDTH", 0));
        assertEquals(output.getPath(), start.getStringExtra("INTENT_OUT_PATH"));
        assertEquals(1, ((MediaInfo[]) start.getSerializableExtra("INTENT_VIDEO_MODELS")).length);

        reply(1, 0, null);
        assertTrue(wheel().isSpinning());
        // Status 1 spins the wheel and shows the initializing text.
        assertEquals(generator.getString(R.string.initializing), wheelField("text"));
        reply(2, 50, null);
        assertFalse(wheel().isSpinning());
        assertEquals("50%", wheelField("text"));
        // Status 2 carries 50 in arg1: the wheel stops spinning, shows 50%, and its progress field
        // holds 180, half of 360.
        assertEquals(180, wheelField("progress"));
        assertEquals(View.VISIBLE, generator.findViewById(R.id.run_bg_btn).getVisibility());
    }

    private Intent nextServiceIntent(String action) {
        // Takes the next started service intent in order and checks both its action and that it
        // targets SERVICE.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());
        assertEquals(SERVICE.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void reply(int status, int percent, Object error) throws Exception {
        // arg2 is always 0; the idle after the send lets the screen's handler and any layout it
        // asks for run before the caller asserts.
        Message message = Message.obtain(null, status, percent, 0, error);
        client.send(message);
        idle();
    }

    /** Lets the frame pass that a layout request waits for, then what was posted behind it. */
    private static void idle() {
        // 100 ms spans several 16 ms frames.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private ProgressWheel wheel() {
        return generator.findViewById(R.id.generating_pb);
    }

    private Object wheelField(String name) throws Exception {
        // The wheel's text and progress are private fields, so they are read by reflection.
        Field field = ProgressWheel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(wheel());
    }

    private boolean menuShows(int id) {
        return ((Toolbar) generator.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void doneShowsTheVideoAndHomeUnwindsTheEditor() throws Exception {
        assertFalse(menuShows(R.id.menu_home));
        // 2048 bytes of zeros, which the info line shows as 2.0 KB.
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(new byte[2048]);
        }
        String path = output.getPath();
        // The output path's metadata gives 5000 ms, shown as 00:05, and 720x720.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // Status 5 with 100 percent ends the render: the wheel hides, the play button and info
        // line show, and home, share and info appear in the menu.
        reply(5, 100, null);

        assertEquals(View.GONE, wheel().getVisibility());
        assertEquals(View.VISIBLE, generator.findViewById(R.id.video_play_ib).getVisibility());
        assertEquals("00:05  720x720   2.0 KB", ((TextView) generator.findViewById(R.id.photo_info1_tv)).getText().toString());
        assertTrue(menuShows(R.id.menu_home) && menuShows(R.id.menu_share) && menuShows(R.id.btn_info));

        ((Toolbar) generator.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_home, 0);
        // Home returns RESULT_OK with INTENT_DONE_TO_FINISH, so the editor behind this screen can
        // close too.
        assertEquals(Activity.RESULT_OK, shadowOf(generator).getResultCode());
        assertTrue(shadowOf(generator).getResultIntent().getBooleanExtra("INTENT_DONE_TO_FINISH", false));
        assertTrue(generator.isFinishing());
    }

    /**
     * The real service gets the screen's connect and start; the clip has no video track, so the
     * render stops with an error that the screen shows.
     */
    @Test
    public void anErrorIsShownAndTheServiceIsToldNothingMore() throws Exception {
        // The real service is created and given the screen's own connect and start intents, with
        // start ids 1 and 2.
        SquareMediaService service = Robolectric.buildService(SquareMediaService.class).create().get();
        service.onStartCommand(connect, 0, 1);
        service.onStartCommand(start, 0, 2);
        // Polls up to 200 times at 50 ms, about 10 s, until the feedback button shows, idling
        // after each sleep so the service's messages get handled.
        for (int i = 0; i < 200 && generator.findViewById(R.id.feedback_btn).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }

        assertEquals(View.GONE, wheel().getVisibility());
        assertEquals(View.VISIBLE, generator.findViewById(R.id.feedback_btn).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Some video file not valid"));
        // The failed render leaves no output file.
        assertFalse(output.exists());
        while (shadowOf(app).getNextStartedService() != null) {
            // the screen's own restart after the service's status 0, and the service's stopSelf
        }
        // Once the queue is drained, tearing the screen down must start no further service intent.
        controller.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backWhileGeneratingAsksThenCancelsTheService() throws Exception {
        // Back during a render asks first; confirming sends ACTION_CANCEL and finishes the screen.
        generator.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work of the confirmation run before the cancel intent is read.
        idle();

        nextServiceIntent("ACTION_CANCEL");
        assertTrue(generator.isFinishing());
    }
}
