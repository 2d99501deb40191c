/*
 * Builds an H.264 encoder that takes its input from a surface sized by the recorder, and a GLES 2
 * context that shares the building thread's context. doDecode first waits on the start latch, so
 * setFormat and setMode only take effect if called before that latch opens. Once the codec has
 * started and the context exists, it publishes both through getEglContext and the ready latch, so
 * another thread can draw frames into the encoder's surface. It then drains encoded buffers into
 * the recorder through addTrack and addSample until the end-of-stream buffer comes out. release
 * stops the codec, then destroys the context and frees the surface.
 */
package app.media.pipeline;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.view.Surface;

import app.audio.pcm.CodecUtils;
import app.photo.Logger;
import video.recorder.MuxerRecorder;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns the H.264 encoder and a recordable EGL context for its input surface, then drains the
 * encoder into the recorder's video track until stopFlag is set or the thread is interrupted.
 */
public class GlContextThread extends BaseDecoder {
    private static final String TAG = "GlContextThread";
    private static final int IMAGE_FRAME_RATE = 5;

    /**
     * doDecode blocks on this before it reads mode or inputFormat; until someone counts it down,
     * no encoder exists.
     */
    private final CountDownLatch startLatch = new CountDownLatch(1);
    /**
     * getEglContext returns null before this opens, so a drawing thread should wait on it first.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Taken on the building thread: a GL view that records builds this worker on its render
     * thread, so the encoder context shares that view's textures.
     */
    private final EGLContext callerContext = EGL14.eglGetCurrentContext();
    /**
     * Shared with the caller; setting it true is what ends the recording, besides interrupting
     * this thread.
     */
    private volatile AtomicBoolean stopFlag;
    /**
     * Written on this worker thread and read by the drawing thread, hence volatile.
     */
    private volatile SharedContext eglContext;
    private MediaCodec codec;
    private Surface inputSurface;
    private volatile MediaFormat inputFormat;
    /**
     * Any value but 0 takes the frame rate from inputFormat, or 30 when that has none.
     */
    private volatile int mode = 1;

    public GlContextThread(MuxerRecorder config, CountDownLatch doneLatch, AtomicBoolean stopFlag) {
        super(config, doneLatch);
        this.stopFlag = stopFlag;
        log.append(TAG);
    }

    public CountDownLatch getStartLatch() {
        return startLatch;
    }

    /**
     * Counted down once the context is published.
     */
    public CountDownLatch getReadyLatch() {
        return readyLatch;
    }

    public SharedContext getEglContext() {
        return eglContext;
    }

    /**
     * The first clip's format, set before the start latch opens: the encoder keeps its frame
     * rate. Null keeps the recorder size and the defaults.
     */
    public void setFormat(MediaFormat inputFormat) {
        this.inputFormat = inputFormat;
    }

    /**
     * 0 is image mode: the stills come IMAGE_FRAME_RATE a second (PhotoDecoder stamps them 200 ms
     * apart).
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void doDecode() throws Exception {
        startLatch.await();
        String mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat format = MediaFormat.createVideoFormat(mime, config.getWidth(), config.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // For example, mode 0 gives 5; mode 1 with a clip format of 24 fps gives 24; mode 1 with
        // no format gives 30.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mode == 0 ? IMAGE_FRAME_RATE
                : inputFormat != null && inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = CodecUtils.createEncoder(format, mime, log);
        // Six bits a pixel a second, within what the codec allows: 720x1280 gives 5.5 Mbit/s.
        int bitrate = config.getWidth() * config.getHeight() * 6;
        int maxBitrate = CodecUtils.getMaxBitrate(codec, mime);
        // A maximum of zero or less counts as unknown, so the computed rate is used as it is.
        format.setInteger(MediaFormat.KEY_BIT_RATE, maxBitrate > 0 ? Math.min(bitrate, maxBitrate) : bitrate);
        log.append(" ").append(format);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only between configure and start.
        inputSurface = codec.createInputSurface();
        codec.start();
        log.append(" start()");

        // The context is built after the input surface exists, because SharedContext carries that
        // surface to the drawing thread.
        eglContext = createContext();
        readyLatch.countDown();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Stays -1 until the encoder reports its output format.
        int trackIndex = -1;
        boolean endOfStream = false;
        while (true) {
            // Once asked to stop, the encoder is told the input has ended and is drained to its
            // last frame.
            if (!endOfStream && (stopFlag.get() || Thread.currentThread().isInterrupted())) {
                // endOfStream keeps this to a single call; every later pass only drains.
                codec.signalEndOfInputStream();
                endOfStream = true;
            }
            // Waits up to 2500 microseconds; try-again and other negative results fall through,
            // and the loop polls again.
            int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 2500);
            if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format carries the SPS and PPS, so the track is added here.
                trackIndex = config.addTrack(true, codec.getOutputFormat());
            } else if (outputBufferId >= 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferId);
                // The SPS and PPS already reached the muxer with the output format, so a size of 0
                // keeps them from being written as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Logger.debug(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }
                if (outputBuffer != null && bufferInfo.size > 0) {
                    config.addSample(trackIndex, outputBuffer, bufferInfo);
                }
                // Every dequeued buffer goes back to the codec, written or not, or the encoder
                // would run out of output buffers.
                codec.releaseOutputBuffer(outputBufferId, false);
                // The only normal way out of the loop; it comes only after signalEndOfInputStream.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logger.debug(TAG, "encoderDone");
                    log.append(" done()");
                    break;
                }
            }
        }
    }

    /**
     * An RGBA8888, GLES 2, recordable context on the default display, sharing with callerContext.
     */
    private SharedContext createContext() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The EGL major and minor versions land in version[0] and version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, EGL14.EGL_TRUE,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config and takes the first match.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("No recordable EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // If the building thread had no current context, callerContext is EGL_NO_CONTEXT and the
        // new context shares nothing.
        EGLContext context = EGL14.eglCreateContext(display, configs[0], callerContext, contextAttributes, 0);
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
        }
        log.append(" eglContext");
        // The context is not made current here; the holder of SharedContext binds it to a window
        // surface built on the encoder's surface.
        return new SharedContext(display, configs[0], context, inputSurface);
    }

    /**
     * The encoder is stopped before the context goes; EGL frees a context that another thread
     * still holds once that thread lets it go.
     */
    @Override
    protected void release() {
        // The null checks cover a failure part way through doDecode, such as an interrupted wait
        // on the start latch.
        if (codec != null) {
            codec.stop();
            codec.release();
        }
        if (eglContext != null) {
            EGL14.eglDestroyContext(eglContext.display, eglContext.context);
            // Terminating the display ends this thread's EGL connection to it.
            EGL14.eglTerminate(eglContext.display);
        }
        if (inputSurface != null) {
            inputSurface.release();
        }
    }

    /**
     * What an EglHelper needs to draw into the encoder: the display, config and context, and the
     * encoder's input surface.
     */
    public static final class SharedContext {
        public final EGLDisplay display;
        public final EGLConfig config;
        public final EGLContext context;
        public final Surface surface;

        SharedContext(EGLDisplay display, EGLConfig config, EGLContext context, Surface surface) {
            this.display = display;
            this.config = config;
            this.context = context;
            this.surface = surface;
        }
    }
}
