/*
 * Turns one still image into a video file in the cache directory. The constructor reads only the
 * image bounds to pick an encoder size and output path. startProcessing runs a GL context thread
 * and a photo decoder that takes this object as its renderer, so prepare builds the image overlay
 * and drawFrame redraws it for each frame. On success the media item is rewritten to point at the
 * new file.
 */
package video.recorder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import app.blend.source.EditableOverlay;
import app.blend.gl.RenderInitializer;
import app.photo.Logger;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import app.media.pipeline.GlContextThread;
import app.media.pipeline.PhotoDecoder;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageVideoRecorder extends MuxerRecorder implements FrameRenderer {
    private MediaItem mediaItem;
    private int videoWidth;
    private int videoHeight;
    private EditableOverlay imageFilter;
    private GlContextThread glThread;
    private PhotoDecoder photoDecoder;

    public ImageVideoRecorder(final Context context, final MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        // Audio is flagged ready from the start, so the muxer can start once the video track alone
        // is added.
        setAudioEncoderReady(true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only dimensions are read; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaItem.path, options);

        Pair<Integer, Integer> size = calculateSize(options.outWidth, options.outHeight);
        videoWidth = size.first;
        videoHeight = size.second;
        setSize(videoWidth, videoHeight);

        File file = new File(context.getCacheDir(), mediaItem.name + ".mp4");
        setOutputPath(file.getAbsolutePath());
        Logger.debug("Recorder", "pVideoWidth:" + videoWidth + " pVideoHeight:" + videoHeight);
    }

    // Limits the longer side to 1080 and rounds both sides down to multiples of 16.
    private Pair<Integer, Integer> calculateSize(int width, int height) {
        int pVideoWidth;
        int pVideoHeight;
        if (width > height) {
            pVideoWidth = Math.min(width, 1080) / 16 * 16;
            // Example: 4000x3000 gives width 1080/16*16 = 1072 and height 3000*1072/4000 = 804,
            // rounded down to 800. Square images take the else branch.
            pVideoHeight = height * pVideoWidth / width / 16 * 16;
        } else {
            pVideoHeight = Math.min(height, 1080) / 16 * 16;
            pVideoWidth = width * pVideoHeight / height / 16 * 16;
        }
        return new Pair<Integer, Integer>(pVideoWidth, pVideoHeight);
    }

    @Override
    public void prepare() {
        RenderInitializer.init();
        imageFilter = new EditableOverlay(mediaItem.path, 0);
        imageFilter.initialize();
        imageFilter.setSize(videoWidth, videoHeight);
        imageFilter.setScreenSize(videoWidth, videoHeight);
    }

    @Override
    public void logState() {
        super.logState();
        if (glThread != null) {
            glThread.reportLog();
        }
        if (photoDecoder != null) {
            photoDecoder.reportLog();
        }
    }

    @Override
    public void startProcessing() throws Exception {
        super.startProcessing();

        AtomicBoolean stopFlag = new AtomicBoolean(false);
        // glThread and photoDecoder each count this down once. The await has no timeout.
        CountDownLatch startLatch = new CountDownLatch(2);
        glThread = new GlContextThread(this, startLatch, stopFlag);
        glThread.setMode(0);
        photoDecoder = new PhotoDecoder(this, startLatch, glThread, this, stopFlag);

        Thread videoProcessThread = new Thread(glThread);
        videoProcessThread.start();

        Thread decoderThread = new Thread(photoDecoder);
        decoderThread.start();

        startLatch.await();
        // A finished countdown does not mean success, so both workers' finished flags are checked.
        if (!photoDecoder.isFinished() || !glThread.isFinished()) {
            throw new Exception("Video or audio process failed.");
        }

        // The caller's item is changed in place: its type becomes 1 and its path becomes the
        // generated video.
        mediaItem.mediaType = 1;
        mediaItem.path = getOutputPath();
        Logger.debug("Recorder", mediaItem.toString());
    }

    @Override
    public void drawFrame(SurfaceTexture surfaceTexture, long timeUs) {
        // The viewport is fixed at the video size, and the texture and time are ignored, so every
        // frame shows the same overlay.
        GLES20.glViewport(0, 0, videoWidth, videoHeight);
        imageFilter.draw();
    }

    @Override
    public void onViewportChanged(float width, float height) {

    }
}
