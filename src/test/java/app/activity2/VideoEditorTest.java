/*
 * Drives the square video editor under Robolectric. The tests cover opening, trimming, a music
 * track that fails to open, adding and removing text and sticker overlays, background blur and
 * colour, and a full export whose intent is then read back by the real SquareMediaService. Setup
 * fakes a 5-second 640x360 clip through the metadata and media player shadows and sizes the GL
 * preview by hand. settle keeps the main looper and the preview's GL queue in step between steps.
 * Private state is read through reflection.
 */
package app.activity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.util.Util;
import com.velsavex.corevideo.view.ResolutionDialog;
import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;
import com.velsavex.squarevideo.SquareMediaActivity;
import com.velsavex.videolib.VideoGenerator;
import com.velsavex.videolib.service.media.SquareMediaService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.camera.view.PreviewView;
import app.media.model.params.ClipSnapshot;
import app.media.service.VideoProcessService;
import app.overlay.TextOverlay;
import app.overlay.texture.ExternalTextureFilter;
import app.video.overlay.OverlayVideoRenderer;
import app.video.overlay.StickerTextRenderer;
import com.velsavex.corephoto.support.OptionsFactory;
import app.square.adjust.BlurFragment;

/**
 * The square video editor on a five-second clip that the media shadows describe; the test gives
 * the preview its GL surface and taps what the user taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoEditorTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private VideoEditor editor;

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the editor as the home screen does for a picked video, and gives the preview its
     * surface.
     */
    @Before
    public void openEditorOnAClip() throws Exception {
        // With the choreographer paused, frame callbacks run only as the test idles, 16 ms per
        // frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        File clip = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[1024]);
        }
        String path = clip.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // 640x360 makes the clip 16:9, which the export test's 16/9 fill scale relies on.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // The media player shadow looks up media by data source, so the source is built as the
        // player will ask for it, User-Agent header included. The MediaInfo gives a duration of
        // 5000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path),
                Collections.singletonMap("User-Agent", Util.getUserAgent(RuntimeEnvironment.getApplication(), ""))),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareMediaActivity.class)
                .putExtra("INTENT_VIDEO_PATH", path)
                .putExtra("INTENT_OUT_PATH", new File(folder.getRoot(), "out.mp4").getPath());
        editor = Robolectric.buildActivity(SquareMediaActivity.class, intent).setup().get();
        idle(200);
        // There is no real GL context, so the renderer callbacks are called directly with nulls
        // for a 300x300 surface.
        editor.previewView.onSurfaceCreated(null, null);
        editor.previewView.onSurfaceChanged(null, 300, 300);
        settle();
    }

    private void settle() throws Exception {
        idle(200);
        // A no-op queued on the preview runs only after all earlier GL work. Awaiting it, between
        // two idles, lets results posted back to the main thread land too.
        CountDownLatch latch = new CountDownLatch(1);
        editor.previewView.queueEvent(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        idle(200);
    }

    private void click(int id) throws Exception {
        editor.findViewById(id).performClick();
        settle();
    }

    /**
     * One move straight from start to end at the view's vertical middle. With equal start and end
     * x it acts as a tap.
     */
    private void drag(View view, float fromX, float toX) throws Exception {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
        settle();
    }

    private String totalTime() {
        return ((TextView) editor.findViewById(R.id.action_tv)).getText().toString();
    }

    @Test
    public void theEditorOpensWithTheClipAndItsDuration() {
        assertEquals(1, editor.clips.length);
        // The end comes from the 5000 ms duration in the metadata shadow.
        assertEquals(5000, editor.clips[0].endMs);
        assertTrue(editor.playerReady);
        assertEquals("5.0 s", totalTime());
    }

    @Test
    public void trimmingSetsTheClipsStartAndEnd() throws Exception {
        click(R.id.btn_editor_trim);
        View bar = editor.findViewById(R.id.range_trim_sb);
        // Dragging the start thumb from the left edge to 20% of the bar puts the start near 1000
        // ms of the 5000 ms clip; the assertion allows a 500 to 1500 ms window.
        drag(bar, 0, bar.getWidth() * 0.2f);
        // The end thumb moves from the right edge to 80%, near 4000 ms.
        drag(bar, bar.getWidth(), bar.getWidth() * 0.8f);
        assertTrue(editor.clips[0].startMs > 500 && editor.clips[0].startMs < 1500);
        assertTrue(editor.clips[0].endMs > 3500 && editor.clips[0].endMs < 4500);
        // Example: an end of 4000 and a start of 1000 give 3, the first character of "3.0 s". This
        // holds only while the trimmed length is under ten seconds.
        assertEquals((editor.clips[0].endMs - editor.clips[0].startMs) / 1000, Integer.parseInt(totalTime().substring(0, 1)));

        // The end came while the start's seek was in flight, so it was queued: the next frame
        // sends it, and the frame after that seeks no more.
        int[] seeks = new int[1];
        // Counts only seeks completed from this point on, not those of the drags.
        editor.videoPlayer.addListener(new PlayerEventListener(editor) {
            @Override
            public void onSeekProcessed() {
                seeks[0]++;
            }
        });
        // Two frames: the first sends the queued end seek and the second must not seek again, so
        // exactly one seek is counted.
        for (int frame = 0; frame < 2; frame++) {
            editor.onFrameAvailable(null);
            idle(100);
        }
        assertEquals(1, seeks[0]);
    }

    /**
     * A track that the player cannot open leaves the panel empty, and play runs without it.
     */
    @Test
    public void aTrackThePlayerCannotOpenLeavesNoPlayer() throws Exception {
        File song = folder.newFile("song.mp3");
        // The extractor shadow reports an AAC track so the file passes as audio, while the player
        // shadow throws when it opens the file.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[0]);
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getPath()), new IOException("unreadable"));
        click(R.id.btn_editor_music);
        click(R.id.music_add);
        // Feeds the next started activity a result as if the picker had returned this song.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("INTENT_AUDIO_PATH", song.getPath()));
        settle();
        // The hidden remove button shows no track was kept.
        assertEquals(View.GONE, editor.findViewById(R.id.music_remove).getVisibility());
        click(R.id.play_iv);
        // The pause button showing means playback started without the track.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pause_iv).getVisibility());
    }

    @Test
    public void aTextAndAStickerBecomeOverlaysAndTheRemoveHandleTakesOneAway() throws Exception {
        PreviewView preview = editor.previewView;
        click(R.id.btn_editor_text);
        ((EditText) editor.findViewById(R.id.text_input_et)).setText("Hello");
        click(R.id.text_input_done);
        assertEquals(1, preview.getTextOverlays().size());
        // The new text is selected, with its time range in the panel; back returns to the menu.
        assertTrue(editor.findViewById(R.id.range_trim_sb) != null);
        editor.onBackPressed();
        settle();

        click(R.id.btn_editor_sticker);
        GridView stickers = editor.findViewById(R.id.sticker_gv);
        // Picks the first sticker in the grid.
        stickers.performItemClick(stickers.getAdapter().getView(0, null, stickers), 0, 0);
        click(R.id.sticker_done);
        assertEquals(1, preview.getStickerOverlays().size());

        long now = SystemClock.uptimeMillis();
        // A down on the remove handle is enough to trigger it; it removes the sticker, the overlay
        // selected last, and leaves the text.
        editor.findViewById(R.id.overlay_handle_remove).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        assertEquals(1, preview.getTextOverlays().size());
        assertEquals(0, preview.getStickerOverlays().size());
    }

    @Test
    public void aBlurLevelAndAColourGoToTheBackground() throws Exception {
        click(R.id.btn_editor_bg);
        BlurFragment background = (BlurFragment) ((FragmentActivity) editor).getSupportFragmentManager().findFragmentById(R.id.editor_fl);
        SeekBar blur = editor.findViewById(R.id.blur_bg_sb);
        // fromUser is true; a progress of 50 is expected to give blur mode 1 with level 15.
        shadowOf(blur).getOnSeekBarChangeListener().onProgressChanged(blur, 50, true);
        assertEquals(1, background.getMode());
        assertEquals(15, background.getCurrentValue());
        // The preview's own mode follows the panel's.
        assertEquals(1, rendererMode());

        View palette = editor.findViewById(R.id.operations_ll);
        // A drag with equal ends acts as a tap at 30% of the palette width, which picks a colour
        // and switches the background to mode 2.
        drag(palette, palette.getWidth() * 0.3f, palette.getWidth() * 0.3f);
        assertEquals(2, background.getMode());
        assertEquals(0xFFFFEB3B, background.getCurrentValue());
        assertEquals(2, rendererMode());
    }

    private int rendererMode() throws Exception {
        // Reads the private mode field that the preview's own class declares.
        return field(editor.previewView.getClass(), "mode").getInt(editor.previewView);
    }

    /**
     * The preview sits between the toolbar and the panel; a text, an effect, a flip and 4:5 at 1080
     * go through Done into the generator's intent, and the real service reads them from it. The
     * output size follows the preview's pixels, here those of a 1080x1920 screen.
     */
    @Test
    @Config(qualifiers = "+xxhdpi")
    public void aTextEffectFlipAndRatioReachTheExport() throws Exception {
        View preview = editor.findViewById(R.id.video_rl);
        assertTrue(preview.getHeight() > 0);
        assertTrue(preview.getTop() >= editor.findViewById(R.id.toolbar).getBottom());
        assertTrue(preview.getBottom() <= editor.findViewById(R.id.editor_fl).getTop());

        click(R.id.btn_editor_text);
        ((EditText) editor.findViewById(R.id.text_input_et)).setText("Hello");
        click(R.id.text_input_done);
        back();
        click(R.id.btn_editor_filter);
        // The second effect; the shader check further down takes the same index from
        // OptionsFactory.
        pick(1);
        back();
        click(R.id.btn_editor_adjust);
        click(R.id.flipx_iv);
        // The fill toggle, whose scale is checked at the end.
        click(R.id.size_iv);
        back();
        click(R.id.btn_editor_ratio);
        // The second ratio, 4:5, gives the 1080x1350 output: 1080 × 5 / 4 = 1350.
        pick(1);

        // Done is ignored for 1.5 s of the wall clock after a text is added, as a user would wait.
        Thread.sleep(1500);
        click(R.id.action_done);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) editor).getSupportFragmentManager().findFragmentByTag("2");
        assertTrue(dialog instanceof ResolutionDialog);
        ((RadioButton) dialog.getDialog().findViewById(R.id.resolution_1080_rb)).setChecked(true);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoGenerator.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(folder.getRoot(), "out.mp4").getPath(), started.getStringExtra("INTENT_OUT_PATH"));
        // One model, for the single clip.
        assertEquals(1, ((Object[]) started.getSerializableExtra("INTENT_VIDEO_MODELS")).length);
        assertEquals(1080, started.getIntExtra("INTENT_VIDEO_WIDTH", 0));
        assertEquals(1350, started.getIntExtra("INTENT_VIDEO_HEIGHT", 0));
        assertEquals(SquareMediaService.class, started.getSerializableExtra("INTENT_SERVICE_CLASS"));

        // The service is created but never started. Its output path is set by reflection and
        // initParams is called directly with the generator's intent, so prepare reads the same
        // extras an export would.
        SquareMediaService service = Robolectric.buildService(SquareMediaService.class).create().get();
        field(VideoProcessService.class, "outputPath").set(service, started.getStringExtra("INTENT_OUT_PATH"));
        // initParams is declared on OverlayVideoRenderer and invoked on the service, which extends
        // it.
        Method initParams = OverlayVideoRenderer.class.getDeclaredMethod("initParams", Intent.class);
        initParams.setAccessible(true);
        initParams.invoke(service, started);
        service.prepare();

        // The text was turned into a PNG file, and its label holds that file's path.
        String label = ((List<TextOverlay>) field(StickerTextRenderer.class, "texts").get(service)).get(0).getLabel();
        assertTrue(label.endsWith(".png") && new File(label).isFile());
        ExternalTextureFilter video = ((List<ExternalTextureFilter>) field(OverlayVideoRenderer.class, "fragments").get(service)).get(0);
        Method shader = ExternalTextureFilter.class.getDeclaredMethod("getFragmentShaderSource");
        shader.setAccessible(true);
        String effect = OptionsFactory.createEffects(false, false).get(1).getShaderCode();
        // The chosen effect's shader code must be part of the video filter's fragment shader.
        assertTrue(((String) shader.invoke(video)).contains(effect));
        // One flip gives a flipX of 1.
        assertEquals(1f, video.getFlipX(), 0f);
        // The fill toggle scales the 16:9 clip; the flip leaves that scale as it is.
        ClipSnapshot clip = started.<ClipSnapshot>getParcelableArrayListExtra("INTENT_VIDEO_OVERLAYS").get(0);
        // Filling the square with the 640x360 clip gives a scale of 640 / 360 = 16/9, about
        // 1.7778.
        assertEquals(16f / 9, clip.getScaleX(), 1e-5f);
        assertEquals(clip.getScaleX(), video.getScaleX(), 0f);
    }

    private void back() throws Exception {
        editor.onBackPressed();
        settle();
    }

    private void pick(int position) throws Exception {
        GridView grid = editor.findViewById(R.id.ops_gv);
        // The view, position and id passed in are what the grid's item listener receives; the id
        // is the position here.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, so callers pass the
        // class that declares the field, not a subclass.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
