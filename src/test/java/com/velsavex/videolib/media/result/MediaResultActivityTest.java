/*
 * Drives the collage export service end to end. Each case writes small mp4 clips with
 * FFmpegFrameRecorder and wraps them as TrackClip cells. render() then starts MediaResultActivity
 * with the extras the editor sends and waits on the service's processing thread. Finally the
 * output is decoded with FFmpegFrameGrabber to check its size, frame count or pixel colours. Every
 * clip frame is one flat grey, so the grey level seen in a cell tells which clip and which of its
 * frames landed there.
 */
package com.velsavex.videolib.media.result;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.velsavex.squarevideo.AppSingletons;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.curve.impl.BorderStyle;
import app.media.model.TrackClip;
import app.media.service.VideoProcessService;
import app.selector.util.BorderStyleFactory;
import app.split.layout.FiveRegionLayoutC;
import app.split.layout.SplitLayout;

/**
 * The collage export service started with the extras the collage editor sends for its video
 * cells and template: it renders them through JavaCV into an mp4.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaResultActivityTest {
    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** A clip of the given size at 10 frames a second, each frame one grey level. */
    private File clip(String name, int width, int height, int frames) throws Exception {
        // The file lives in the TemporaryFolder, so every case starts from an empty folder.
        File file = new File(folder.getRoot(), name);
        // The file is complete only once the try block closes the recorder, so it is returned
        // after the block ends.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, width, height)) {
            recorder.setFormat("mp4");
            recorder.setFrameRate(10);
            recorder.start();
            // One 3-channel byte frame is reused, and every byte is overwritten before each
            // record. Frame i is therefore grey i * 10: frame 9 is 90 and frame 19 is 190, still
            // within an unsigned byte.
            Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 3);
            ByteBuffer pixels = (ByteBuffer) frame.image[0];
            for (int i = 0; i < frames; i++) {
                for (int p = 0; p < pixels.capacity(); p++) {
                    // An absolute put never moves the buffer's position, so the same buffer can be
                    // refilled frame after frame.
                    pixels.put(p, (byte) (i * 10));
                }
                recorder.record(frame);
            }
        }
        return file;
    }

    private static TrackClip cell(File video, int index, RectF bounds, int endMs) {
        TrackClip clip = new TrackClip(bounds, bounds, false);
        clip.setIndex(index);
        // The crop spans 0 to 1 on both axes.
        clip.setCropRect(new RectF(0, 0, 1, 1));
        clip.setVideo(true);
        clip.setPath(video.getPath());
        // Callers pass the clip's length as written: n frames at 10 a second last n * 100 ms.
        clip.setEndMs(endMs);
        clip.setVolume(1f);
        return clip;
    }

    /** The BGR pixel at x, y is rgb, give or take what the encoder loses. */
    private static void assertColor(int rgb, Frame frame, int x, int y) {
        ByteBuffer pixels = (ByteBuffer) frame.image[0];
        for (int c = 0; c < 3; c++) {
            // Bytes run row by row, imageStride bytes per row and three per pixel in B, G, R
            // order. Channel c of rgb is therefore byte c counted from the low end: c = 0 compares
            // the 0x99 of 0x336699 with the first byte. The tolerance of 20 absorbs lossy
            // encoding.
            int actual = pixels.get(y * frame.imageStride + x * 3 + c) & 0xff;
            assertEquals(rgb >> (8 * c) & 0xff, actual, 20);
        }
    }

    /** The service renders the cells with the layout into an mp4 of durationMs, whose path it gives. */
    private String render(ArrayList<TrackClip> cells, int layoutIndex, String durationMs) throws Exception {
        String output = new File(folder.getRoot(), "out.mp4").getPath();
        // the host's media service, which reads the finished file
        ShadowMediaMetadataRetriever.addMetadata(output, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // Both entries must be registered before the service starts, under the exact path it is
        // told to write.
        ShadowMediaMetadataRetriever.addMetadata(output, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        Intent start = new Intent("ACTION_START")
                .putExtra("INTENT_SERVICE_CLASS", MediaResultActivity.class)
                .putExtra("INTENT_LAYOUT_INDEX", layoutIndex)
                .putParcelableArrayListExtra("INTENT_VIDEO_PARTS", cells)
                .putExtra("INTENT_VIDEO_RECORD_MODE", 2)
                .putExtra("INTENT_VIDEO_BG_TYPE", 3)
                .putExtra("INTENT_VIDEO_BG_COLOR", 0xff336699)
                .putExtra("INTENT_VIDEO_BORDER_WIDTH", 0.02f)
                .putExtra("INTENT_VIDEO_BORDER_RADIUS", 0.05f)
                .putExtra("INTENT_AUDIO_START", 0)
                .putExtra("INTENT_VIDEO_VOLUME", 1f)
                .putExtra("INTENT_AUDIO_VOLUME", 1f)
                .putExtra("INTENT_VIDEO_WIDTH", 720)
                .putExtra("INTENT_VIDEO_HEIGHT", 720)
                .putExtra("INTENT_OUT_PATH", output)
                .putExtra("INTENT_FROM_OTHER_APP", false);

        // A device's runtime has its NIO classes looked up before any app thread runs; Robolectric's
        // native graphics do it on first use, which aborts at times when that is the render's
        // mask threads at once, so the host makes that first use here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8).copyPixelsToBuffer(ByteBuffer.allocate(1));
        // The service is built by Robolectric and handed the intent directly; the rendering itself
        // runs on the thread read from processThread below.
        MediaResultActivity service = Robolectric.buildService(MediaResultActivity.class).create().get();
        service.onStartCommand(start, 0, 1);
        // processThread is read by reflection. join waits at most 120 s and does not throw on
        // timeout, so an unfinished render shows up only in the checks on the output.
        Field thread = VideoProcessService.class.getDeclaredField("processThread");
        thread.setAccessible(true);
        ((Thread) thread.get(service)).join(120_000);
        return output;
    }

    @Test
    public void twoClipsBecomeOneMp4AsLongAsTheLongerOne() throws Exception {
        ArrayList<TrackClip> cells = new ArrayList<>();
        // Clip a is 160 x 120 with 10 frames (1000 ms) in the left half; clip b is 120 x 160 with
        // 20 frames (2000 ms) in the right half.
        cells.add(cell(clip("a.mp4", 160, 120, 10), 0, new RectF(0, 0, 0.5f, 1), 1000));
        cells.add(cell(clip("b.mp4", 120, 160, 20), 1, new RectF(0.5f, 0, 1, 1), 2000));
        // The expected duration, 2000, is the longer clip's.
        String output = render(cells, 200, "2000");

        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(output)) {
            grabber.start();
            assertEquals(720, grabber.getImageWidth());
            assertEquals(720, grabber.getImageHeight());
            int frames = 0;
            Frame frame, last = null;
            while ((frame = grabber.grabImage()) != null) {
                frames++;
                // Each frame is cloned, because the grabber may reuse the buffers of the Frame it
                // returned on the next grab.
                last = frame.clone();
            }
            // the longer clip's 2 s at its 10 frames a second, both ends included
            assertEquals(21, frames);
            // the border shows the background; each cell shows its own clip's last grey level
            assertColor(0x336699, last, 0, 0);
            // Clip a's last frame, i = 9, is grey 90 = 0x5a, checked at the middle of the left
            // half (x 180 of 720). Clip b's, i = 19, is grey 190 = 0xbe, checked at x 540.
            assertColor(0x5a5a5a, last, 180, 360);
            assertColor(0xbebebe, last, 540, 360);
        }
    }

    @Test
    public void fiveClipsOfAGridTemplateEachShowAtTheCentreOfTheirRegion() throws Exception {
        // FiveRegionLayoutC: its editor numbers it after the two classic five-part templates
        int layoutIndex = 504;
        SplitLayout template = new FiveRegionLayoutC();
        // The border style for the same index, sized to the 720 square output, gives each cell the
        // normalized bounds the editor would send.
        BorderStyle layout = BorderStyleFactory.create(layoutIndex, 0.02f, 0.05f);
        layout.setDimensions(720, 720);
        ArrayList<TrackClip> cells = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Clip i has 3i + 3 frames and ends at 300i + 300 ms, so the longest, i = 4, sets the
            // 1500 ms duration. Its last frame is 3i + 2, which is grey 30i + 20.
            cells.add(cell(clip(i + ".mp4", 160, 120, 3 * i + 3), i, layout.getNormalizedBounds(i), 300 * i + 300));
        }
        String output = render(cells, layoutIndex, "1500");

        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(output)) {
            grabber.start();
            Frame frame, last = null;
            while ((frame = grabber.grabImage()) != null) {
                last = frame.clone();
            }
            // each region's centre shows its own clip's last grey level: 20, 50, 80, 110, 140
            for (int i = 0; i < 5; i++) {
                // regions measure x, y from the bottom, width and height
                RectF region = template.regionRectRaw(i);
                int grey = 30 * i + 20;
                // With right as width and bottom as height, the centre is left + width / 2 across
                // and 1 − (top + height / 2) down from the top, scaled to 720 pixels.
                assertColor(grey << 16 | grey << 8 | grey, last,
                        (int) (720 * (region.left + region.right / 2)), (int) (720 * (1 - region.top - region.bottom / 2)));
            }
        }
    }

    @Test
    public void aClipTrimmedToItsThirtySixthMinuteShowsThatPart() throws Exception {
        // a clip at a frame a second, black for 36 minutes, then light grey
        File video = new File(folder.getRoot(), "long.mp4");
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(video, 160, 120)) {
            recorder.setFormat("mp4");
            recorder.setFrameRate(1);
            recorder.start();
            Frame frame = new Frame(160, 120, Frame.DEPTH_UBYTE, 3);
            ByteBuffer pixels = (ByteBuffer) frame.image[0];
            // 2162 one-second frames are written. The fill runs only when s is 2160 and the buffer
            // keeps it, so frames 2160 and 2161 are grey 200, while every earlier frame keeps the
            // frame's starting contents.
            for (int s = 0; s < 36 * 60 + 2; s++) {
                for (int p = 0; s == 36 * 60 && p < pixels.capacity(); p++) {
                    pixels.put(p, (byte) 200);
                }
                recorder.record(frame);
            }
        }
        ArrayList<TrackClip> cells = new ArrayList<>();
        // The cell spans 2,160,000 to 2,161,000 ms, one second from the 36th minute on, which
        // matches the 1000 ms given to render.
        TrackClip cell = cell(video, 0, new RectF(0, 0, 1, 1), 36 * 60 * 1000 + 1000);
        cell.setStartMs(36 * 60 * 1000);
        cells.add(cell);
        String output = render(cells, 0, "1000");

        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(output)) {
            grabber.start();
            Frame frame, last = null;
            while ((frame = grabber.grabImage()) != null) {
                last = frame.clone();
            }
            // Grey 200 is 0xc8; a frame from before the trim point would show a different value at
            // the centre.
            assertColor(0xc8c8c8, last, 360, 360);
        }
    }
}
