/*
 * Encodes raw PCM chunks pushed from another thread into AAC and writes the encoded frames to the
 * recorder as its audio track. doDecode configures and starts the codec, sets running, then drains
 * output until the thread is interrupted or an end-of-stream buffer appears. Meanwhile feedAudio
 * queues input only while a codec exists and running is set. Timestamps are rebased so the first
 * chunk fed has time 0. release clears running before stopping the codec so that feedAudio stops
 * queueing.
 */
package app.media.pipeline;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import app.audio.pcm.CodecUtils;
import app.photo.Logger;
import video.recorder.MuxerRecorder;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class AudioEncoder extends BaseDecoder {
    private static final String TAG = "AudioEncoder";

    /**
     * Written by the thread running doDecode and read by the producer thread in feedAudio, hence
     * volatile.
     */
    private volatile MediaCodec codec;
    private volatile boolean running;
    /**
     * -1 means no chunk has arrived yet; the first chunk's time becomes the origin, so inputs of
     * 1,000,000 and 1,046,000 µs are queued at 0 and 46,000 µs.
     */
    private long baseTimeUs = -1;

    public AudioEncoder(MuxerRecorder config, CountDownLatch doneLatch) {
        super(config, doneLatch);
        log.append("AudioEncoder");
    }

    public void feedAudio(byte[] pcmAudio, long presentationTimeUs) {
        // The origin is fixed even when the codec is not yet running, so chunks dropped before
        // start still anchor later timestamps.
        if (baseTimeUs == -1) {
            baseTimeUs = presentationTimeUs;
        }
        presentationTimeUs -= baseTimeUs;
        if (codec == null || !running) {
            return;
        }
        // Waits at most 2500 µs for a free input buffer; on timeout or null data the chunk is
        // dropped and logged.
        int inputBufferId = codec.dequeueInputBuffer(2500);
        if (inputBufferId >= 0 && pcmAudio != null) {
            ByteBuffer inputBuffer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                inputBuffer = codec.getInputBuffer(inputBufferId);
            } else {
                //noinspection deprecation
                inputBuffer = codec.getInputBuffers()[inputBufferId];
            }
            if (inputBuffer != null) {
                // A chunk larger than the buffer's limit is truncated: a 20000-byte chunk into a
                // 16000-byte limit queues only 16000 bytes.
                int len = pcmAudio.length <= inputBuffer.limit() ? pcmAudio.length : inputBuffer.limit();
                // Resets position to 0 so the copy starts at the buffer's beginning.
                inputBuffer.clear();
                inputBuffer.put(pcmAudio, 0, len);
                // Checked again because release can clear running on another thread between
                // dequeue and queue, before it stops the codec.
                if (running) {
                    codec.queueInputBuffer(inputBufferId, 0, len, presentationTimeUs, 0);
                }
            }
        } else {
            Logger.error(TAG, "Lost audio data.");
        }
    }

    @Override
    protected void doDecode() throws Exception {
        // AAC LC at 44100 Hz, mono, 128 kbit/s; the PCM fed in must match this rate and channel
        // count, as the poller's mono 44100 Hz recording does.
        MediaFormat outputFormat = new MediaFormat();
        outputFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16000);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        codec = CodecUtils.createEncoder(outputFormat, MediaFormat.MIMETYPE_AUDIO_AAC, log);
        codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        log.append(" start()");

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        long presentationTimeUs = 0;
        int trackIndex = -1;
        // Set only after start, so feedAudio calls arriving earlier return without touching the
        // codec.
        running = true;
        while (!Thread.currentThread().isInterrupted()) {
            // The short timeout lets the loop re-check the interrupt flag regularly.
            int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 2500);
            Logger.debug(TAG, "encode outputBufferId = " + outputBufferId);
            if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 没有可用的 buffer
                continue;
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // 输出格式确定后添加音轨
                MediaFormat fmt = codec.getOutputFormat();
                // The recorder assigns the track index once the encoder reports its real output
                // format.
                trackIndex = config.addTrack(false, fmt);
            } else if (outputBufferId < 0) {
                Logger.error(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferId);
            } else {
                ByteBuffer outputBuffer;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outputBuffer = codec.getOutputBuffer(outputBufferId);
                } else {
                    //noinspection deprecation
                    outputBuffer = codec.getOutputBuffers()[outputBufferId];
                }

                // The codec-config buffer is not written as a sample; forcing size 0 sends it to
                // the logging branch, and it is still released below.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    Logger.debug(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                // Samples whose time goes backwards are skipped, keeping the muxer's times
                // non-decreasing: after 46,000 µs, a buffer at 23,000 µs is dropped.
                if (outputBuffer != null
                        && bufferInfo.size > 0
                        && bufferInfo.presentationTimeUs >= presentationTimeUs) {
                    config.addSample(trackIndex, outputBuffer, bufferInfo);
                    presentationTimeUs = bufferInfo.presentationTimeUs;
                } else {
                    Logger.error(TAG, "size:" + bufferInfo.size + " pTime:" + bufferInfo.presentationTimeUs + " lastTime:" + presentationTimeUs);
                }
                // Every output buffer goes back to the codec, including skipped ones, so the codec
                // can reuse it.
                codec.releaseOutputBuffer(outputBufferId, false);

                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    running = false;
                    Logger.debug("encoderDone");
                    log.append(" done()");
                    break;
                }
            }
        }
    }

    @Override
    protected void release() {
        // 提早停止
        running = false;
        if (codec != null) {
            codec.stop();
            codec.release();
        }
    }
}
