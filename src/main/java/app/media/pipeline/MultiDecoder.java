/*
 * Decodes the configured clips one after another and draws each kept frame into an EGL surface
 * that shares a context prepared by GlContextThread. doDecode gives the first clip's video format
 * to the context thread, releases its start latch, and waits up to five seconds for its ready
 * latch before making the EGL context current here. Each clip gets its own extractor and codec,
 * but all clips render into one OutputSurface. Only frames inside a clip's start–end window are
 * drawn, with timestamps shifted so the clips follow each other on one timeline. release sets the
 * shared stop flag and frees the EGL helper and the surface.
 */
package app.media.pipeline;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import app.photo.Logger;
import app.media.model.MediaInfo;
import video.recorder.FrameRenderer;
import video.recorder.MuxerRecorder;
import app.audio.pcm.CodecUtils;
import video.recorder.EglHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 解码器线程处理，MediaExtract+MediaCodec
 */
public class MultiDecoder extends BaseDecoder {
    private volatile GlContextThread contextThread;
    private volatile FrameRenderer listener;
    private EglHelper eglHelper;

    /**
     * Taken from config.getTracks(). They are decoded in array order, and clips[0] alone supplies
     * the format given to the context thread.
     */
    private MediaInfo[] clips;

    /**
     * Counts output-format changes across all clips, so the nth change reads the rotation of
     * clips[n].
     */
    private int formatIndex;

    private OutputSurface outputSurface;

    /**
     * Shared with other threads, and set to true only in release.
     */
    private volatile AtomicBoolean stopFlag;

    public MultiDecoder(MuxerRecorder config, CountDownLatch doneLatch, GlContextThread contextThread,
                        FrameRenderer listener, AtomicBoolean stopFlag) {
        super(config, doneLatch);
        this.contextThread = contextThread;
        this.clips = config.getTracks();
        this.listener = listener;
        this.stopFlag = stopFlag;
        log.append("MultiDecoder");
    }

    /**
     * Returns null instead of throwing when the file cannot be opened or has no video track. The
     * error text goes into the log, and the stream and extractor are closed either way.
     */
    private MediaFormat readTrackFormat(MediaInfo media) {
        MediaExtractor extractor = null;
        MediaFormat trackFormat = null;
        FileInputStream fd = null;
        try {
            extractor = new MediaExtractor();
            fd = new FileInputStream(media.filePath);
            extractor.setDataSource(fd.getFD());
            int trackIndex = CodecUtils.selectTrack(extractor, false);
            if (trackIndex < 0) {
                throw new RuntimeException("Video track not found");
            }
            trackFormat = extractor.getTrackFormat(trackIndex);
        } catch (Exception exception) {
            exception.printStackTrace();
            log.append(exception.getMessage());
        } finally {
            if (null != fd) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (extractor != null) {
                extractor.release();
            }
        }

        return trackFormat;
    }

    @Override
    protected void doDecode() throws TimeoutException, InterruptedException, IOException {
        // get track format
        CountDownLatch formatLatch = contextThread.getStartLatch();
        CountDownLatch contextLatch = contextThread.getReadyLatch();
        // A null format is still handed on. The log only records whether it was null.
        MediaFormat inputFormat = readTrackFormat(clips[0]);
        log.append(" inputFormat==null?").append(inputFormat == null);
        contextThread.setFormat(inputFormat);
        // The format is set before the latch is counted down, so anything waiting on the start
        // latch can read it.
        formatLatch.countDown();

        // await returns false on timeout, and the TimeoutException then reaches onError through
        // run.
        boolean createEgl = contextLatch.await(5, TimeUnit.SECONDS);
        if (!createEgl) {
            throw new TimeoutException("Wait eglContext timeout!");
        }
        eglHelper = new EglHelper(contextThread.getEglContext());
        // The makeCurrent result is only logged. Decoding continues even if it returned false.
        boolean result = eglHelper.makeCurrent();
        log.append(" makeCurrent:").append(result);
        listener.prepare();

        // One output surface serves every clip's decoder and is released in release.
        outputSurface = new OutputSurface(log);
        // Timeline offset in microseconds for the current clip. It starts at 0, so the first
        // clip's frames begin near time 0.
        long startTime = 0;
        for (MediaInfo media : clips) {
            decodeClip(media, startTime);
            // Advances the timeline by this clip's kept span in microseconds. For example,
            // startMs 2000 and endMs 5000 add 3,000,000 to startTime.
            startTime += ((media.endMs - media.startMs) * 1000);
        }
    }

    @Override
    protected void release() {
        // stopFlag is set however decoding ended, because run calls release on every outcome.
        stopFlag.set(true);
        if (eglHelper != null) {
            eglHelper.release();
        }
        if (outputSurface != null) {
            outputSurface.release();
        }
    }

    /**
     * 读解码doDecode的核心步骤
     */
    private void decodeClip(MediaInfo media, long startTime) throws IOException, InterruptedException {
        String inputFile = media.filePath;
        // Both bounds are scaled by 1000 to microseconds, the unit of seekTo and
        // presentationTimeUs. Only frames in [startPTS, endPTS) are rendered.
        long startPTS = media.startMs * 1000;
        long endPTS = media.endMs * 1000;

        MediaExtractor extractor = null;
        FileInputStream fd = null;
        MediaCodec decoder = null;
        boolean decoderStarted = false;
        try {
            extractor = new MediaExtractor();
            fd = new FileInputStream(inputFile);
            extractor.setDataSource(fd.getFD());
            int trackIndex = CodecUtils.selectTrack(extractor, false);
            if (trackIndex < 0) {
                throw new RuntimeException("Video track not found");
            }
            extractor.selectTrack(trackIndex);
            // Seeking to the previous sync frame means frames before startPTS are still decoded so
            // later frames can be rebuilt. The output loop drops them without rendering.
            extractor.seekTo(startPTS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            log.append(format.toString());
            Logger.log("MultiDecoder", format.toString());
            String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : null;
            log.append(" mime:").append(mime);
            Logger.log("MultiDecoder", "mime:" + mime);
            decoder = CodecUtils.createDecoder(format, mime, log);

            // Exynos 的 avc 解码器需把 max-input-size 置 0
            if (decoder.getName().equals("OMX.Exynos.avc.dec")) {
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            }

            // Output goes to the OutputSurface's Surface, so decoded frames reach its texture and
            // not a byte buffer.
            decoder.configure(format, outputSurface.getSurface(), null, 0);
            decoder.start();
            decoderStarted = true;
            log.append(" start()");

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean decodeDone = false;
            boolean inputDone = false;
            // Counts consecutive INFO_TRY_AGAIN_LATER results after input has ended. On the
            // eleventh in a row, each waiting up to 2500 µs, the clip is treated as finished even
            // without an end-of-stream flag.
            int noOutputCounter = 0;
            // Presentation time of the first rendered frame of this clip, or -1 until one is
            // rendered.
            long videoStartTime = -1;
            while (!decodeDone) {
                // Checked on every pass so an interrupt stops decoding. run logs the resulting
                // InterruptedException without calling onError.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                if (!inputDone) {
                    // getSampleTrackIndex gives -1 once the extractor has no more samples. That
                    // case is handled below by queuing an empty end-of-stream buffer.
                    int index = extractor.getSampleTrackIndex();
                    if (index == trackIndex) {
                        // If no input buffer frees up within 2500 µs, nothing is queued and the
                        // next outer pass tries again.
                        int inputIndex = decoder.dequeueInputBuffer(2500L);
                        if (inputIndex >= 0) {
                            // fill inputBuffers[inputBufferIndex] with valid data
                            ByteBuffer inputBuffer;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                inputBuffer = decoder.getInputBuffer(inputIndex);
                            } else {
                                inputBuffer = decoder.getInputBuffers()[inputIndex];
                            }
                            if (inputBuffer != null) {
                                inputBuffer.clear();
                                long presentationTimeUs = extractor.getSampleTime();
                                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                                // A negative time or size means no readable sample remains, so an
                                // empty end-of-stream buffer is queued instead.
                                if (presentationTimeUs < 0 || sampleSize < 0) {
                                    decoder.queueInputBuffer(inputIndex, 0, 0, 0L,
                                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    inputDone = true;
                                } else {
                                    // Before Lollipop the buffer comes from getInputBuffers, and
                                    // its position and limit are set to the sample bounds by hand.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        inputBuffer.position(0);
                                        inputBuffer.limit(sampleSize);
                                    }
                                    decoder.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs,
                                            extractor.getSampleFlags());
                                    extractor.advance();
                                }
                            } else {
                                Logger.warn("MultiDecoder", " inputBuffer == null");
                                log.append(" inputBufferIsNull");
                            }
                        }
                    } else if (index == -1) { // end of stream
                        Logger.log("MultiDecoder", "inputDone index:" + index);
                        int inputIndex = decoder.dequeueInputBuffer(2500L);
                        if (inputIndex >= 0) {
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }
                // Reset on each outer pass so a frame drawn earlier does not carry over.
                boolean renderFrame = false;
                // Drains output until the codec has nothing ready, a frame is drawn, or the clip
                // ends. The first and second cases return to the outer loop to feed more input.
                while (!decodeDone) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    int outputBufferIndex = decoder.dequeueOutputBuffer(info, 2500L);
                    // The counter only runs once input is done. Before that, empty polls are
                    // expected while the codec waits for data.
                    if (inputDone && (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER)) {
                        noOutputCounter++;
                        if (noOutputCounter > 10) {
                            Logger.warn("MultiDecoder", "INFO_TRY_AGAIN_LATER 10 times,force End!");
                            decodeDone = true;
                            break;
                        }
                    } else {
                        noOutputCounter = 0;
                    }
                    if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break; // out of while
                    }
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // 无需处理
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = decoder.getOutputFormat();
                        Logger.log("MultiDecoder", "decode newFormat = " + newFormat);
                        handleOutputFormat(decoder, newFormat);

                    } else if (outputBufferIndex < 0) {
                        // Some problem, ignore for now
                        Logger.warn("MultiDecoder", "unexpected result from decoder.dequeueOutputBuffer: " +
                                outputBufferIndex);
                    } else {
                        // Frames before startPTS come from seeking to the previous sync frame.
                        // They are released without rendering.
                        if (info.presentationTimeUs < startPTS) {
                            Logger.warn("MultiDecoder", "drop frame startTime = " + startPTS + " present time = " + info
                                    .presentationTimeUs / 1000);
                            renderFrame = false;
                        } else if (info.presentationTimeUs >= endPTS) {
                            renderFrame = false;
                            decodeDone = true;
                            inputDone = true;
                            info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                        } else {
                            renderFrame = true;
                        }

                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Logger.log("MultiDecoder", "decoderDone");
                            decodeDone = true;
                            log.append(" done()");
                            break;
                        }

                        // With render true the buffer is sent to the output surface. With false it
                        // is only returned to the codec.
                        decoder.releaseOutputBuffer(outputBufferIndex,
                                renderFrame);
                        if (renderFrame) {
                            try {
                                // Waits for the rendered buffer to appear on the surface texture
                                // before drawing from it.
                                outputSurface.awaitNewImage();
                                if (videoStartTime == -1) {
                                    videoStartTime = info.presentationTimeUs;
                                    Logger.log("MultiDecoder", "videoStartTime:" + videoStartTime / 1000);
                                }
                                // Example: startTime 3,000,000, first rendered frame at 2,000,000
                                // and current frame at 2,040,000 give frameTime 3,040,000. Each
                                // clip's first drawn frame lands exactly on its startTime.
                                long frameTime = startTime + info.presentationTimeUs - videoStartTime;
                                listener.drawFrame(outputSurface.getSurfaceTexture(), frameTime);
                                // frameTime is in microseconds, and multiplying by 1000 gives the
                                // nanoseconds passed to setPresentationTime.
                                eglHelper.setPresentationTime(frameTime * 1000);
                                eglHelper.swapBuffers();
                                // 渲染成功后回到外层循环继续送入数据
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.warn("MultiDecoder", e.getMessage());
                            }
                        }
                    }
                }
            }
        } finally {
            // stop is called only after a successful start. release runs whenever the codec was
            // created, so a configure failure still frees it.
            if (decoder != null) {
                if (decoderStarted) {
                    decoder.stop();
                }
                decoder.release();
            }
            if (null != fd) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Reports the decoded size to the renderer, swapping width and height for clips rotated by 90
     * or 270 degrees. Example: 1920×1080 with rotation 90 becomes 1080×1920. Once formatIndex
     * passes the last clip, no swap is applied.
     */
    private void handleOutputFormat(MediaCodec decoder, MediaFormat newFormat) {
        int width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);

        if (formatIndex < clips.length && clips[formatIndex].rotation % 180 != 0) {
            int temp = width;
            //noinspection SuspiciousNameCombination
            width = height;
            height = temp;
        }
        formatIndex++;

        Logger.log("MultiDecoder", "onOutputFormatChanged" + newFormat.toString() + " width:" + width + " height:" + height);
        listener.onViewportChanged(width, height);

    }
}
