/*
 * Tests of VideoProcessService's job lifecycle, calling onStartCommand directly with action
 * intents as the system would. JunkRenderService writes 64 zero bytes as its output, which the
 * service has to reject as no video. SlowRecorder, a BaseVideoRecorder, sleeps for a minute in
 * renderFrames, so only a cancel ends its job in time. The tests read the service's processThread
 * and status fields, and a client Messenger on the main looper collects the replies the service
 * sends after ACTION_CONNECT.
 */
package app.media.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.velsavex.squarevideo.AppSingletons;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.collage.recorder.BaseVideoRecorder;
import app.photo.SplashActivity;

/**
 * The service's finishing rules, driven as the host drives a started service, with a render that
 * writes a file that is no video, or one that runs until it is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoProcessServiceTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    public static class JunkRenderService extends VideoProcessService {
        @Override
        protected void doProcess() throws Exception {
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                // Sixty-four zero bytes, which make no playable video.
                out.write(new byte[64]);
            }
        }

        @Override
        protected Class<?> getServiceClass(int value) {
            return SplashActivity.class;
        }

        /**
         * Left empty, so the tests see only the service's own finishing steps.
         */
        @Override
        protected void onProcessFinished() {
        }
    }

    /** A recorder whose frames take a minute, unless the job is cancelled. */
    public static class SlowRecorder extends BaseVideoRecorder {
        /**
         * Volatile because the process thread writes it while the test thread polls it in
         * startRecording.
         */
        volatile boolean rendering;

        @Override
        protected void createRecorder() {
            // A 16 by 16 mp4 recorder at the job's output path.
            recorder = new FFmpegFrameRecorder(outputPath, 16, 16);
            recorder.setFormat("mp4");
        }

        @Override
        protected void renderFrames() throws InterruptedException {
            rendering = true;
            // Only an interrupt from a cancel ends this sleep early; the InterruptedException then
            // leaves renderFrames.
            Thread.sleep(60_000);
        }

        @Override
        protected void recordAudioTrack() {
        }

        @Override
        protected Class<?> getServiceClass(int value) {
            return SplashActivity.class;
        }
    }

    private static SlowRecorder startRecording(File out) throws Exception {
        SlowRecorder service = Robolectric.buildService(SlowRecorder.class).create().get();
        service.onStartCommand(new Intent("ACTION_START").putExtra("INTENT_OUT_PATH", out.getPath()), 0, 1);
        // The cancel comes once the recorder has started, so it never interrupts the first
        // unpacking of the native libraries.
        while (!service.rendering && service.processThread.isAlive()) {
            Thread.sleep(10);
        }
        return service;
    }

    @Test
    public void aCancelledRenderEndsAsCancelledAndLeavesNoFile() throws Exception {
        File out = new File(folder.getRoot(), "out.mp4");
        SlowRecorder service = startRecording(out);
        // The cancel comes as a second start command with its own start id.
        service.onStartCommand(new Intent("ACTION_CANCEL"), 0, 2);
        service.processThread.join(10000);
        // The test expects a cancelled job to end in status 4.
        assertEquals(4, service.status);
        // The partly written output must be gone after a cancel.
        assertFalse(out.exists());
    }

    @Test
    public void aStartWhileAJobRunsLeavesThatJobToItsCancel() throws Exception {
        File out = new File(folder.getRoot(), "out.mp4");
        SlowRecorder service = startRecording(out);
        // The running job's thread is kept before the second start, so the join below waits on
        // that job whatever the field holds afterwards.
        Thread job = service.processThread;
        service.onStartCommand(new Intent("ACTION_START").putExtra("INTENT_OUT_PATH", out.getPath()), 0, 2);
        // The running job is ended only by this cancel; the test checks that its thread has
        // stopped.
        service.onStartCommand(new Intent("ACTION_CANCEL"), 0, 3);
        job.join(10000);
        assertFalse(job.isAlive());
    }

    @Test
    public void anOutputThatIsNoVideoIsDeletedAndReportedAsAnError() throws Exception {
        List<Message> replies = new ArrayList<>();
        // Message.obtain copies each reply, because the looper recycles a message once it has been
        // handled.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), message -> replies.add(Message.obtain(message))));
        JunkRenderService service = Robolectric.buildService(JunkRenderService.class).create().get();
        service.onStartCommand(new Intent("ACTION_CONNECT").putExtra("INTENT_MESSENGER", client), 0, 1);
        // Idling delivers the connect reply, whose what is 0.
        ShadowLooper.idleMainLooper();
        assertEquals(0, replies.get(0).what);

        File out = new File(folder.getRoot(), "out.mp4");
        service.onStartCommand(new Intent("ACTION_START").putExtra("INTENT_OUT_PATH", out.getPath()), 0, 2);
        service.processThread.join(10000);
        // The job thread posts its replies to the client's handler, so the looper must run after
        // the join before they are read.
        ShadowLooper.idleMainLooper();
        Message last = replies.get(replies.size() - 1);
        // The second reply, after the start, has what 1, and the final reply is an error, -1,
        // whose text mentions space.
        assertEquals(1, replies.get(1).what);
        assertEquals(-1, last.what);
        assertTrue(((String) last.obj).contains("space"));
        // The invalid output is deleted.
        assertFalse(out.exists());
    }
}
