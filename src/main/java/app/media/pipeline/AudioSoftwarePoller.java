/*
 * Records microphone audio as 16-bit mono PCM at 44100 Hz and hands each read to the AudioEncoder
 * with a microsecond timestamp until the thread is interrupted. Reads use arrays of up to 2048
 * bytes, and short reads are trimmed to their length. release frees the AudioRecord; the base
 * class gets no latch.
 */
package app.media.pipeline;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.crashlytics.android.Crashlytics;

import app.photo.Logger;
import video.recorder.MuxerRecorder;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AudioSoftwarePoller extends BaseDecoder {
    private static final String TAG = "AudioSoftwarePoller";

    private AudioRecord audioRecord;
    private volatile AudioEncoder encoder;

    public AudioSoftwarePoller(MuxerRecorder config, AudioEncoder encoder) {
        super(config, null);
        this.encoder = encoder;
        log.append(TAG);
    }

    @Override
    protected void doDecode() {
        boolean errorReported = false;
        int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        int bufferSize;
        // The record buffer is at least 49152 bytes; a larger minimum is rounded up to whole
        // 2048-byte frames and doubled: 50000 gives (24 + 1) × 2048 × 2 = 102400.
        if (49152 < minBufferSize) {
            int minFrameSize = ((minBufferSize / 2048) + 1);
            bufferSize = 2048 * minFrameSize * 2;
        } else {
            bufferSize = 49152;
        }
        // Seeded with 25 arrays that are never put back, so after 25 reads every read allocates a
        // new array.
        final BlockingQueue<byte[]> buffers = new ArrayBlockingQueue<>(50);
        for (int i = 0; i < 25; i++) {
            buffers.add(new byte[2048]);
        }
        Logger.debug(TAG, "minBufferSize:" + minBufferSize + " bufferSize:" + bufferSize);
        log.append(" minBufferSize:").append(minBufferSize);
        log.append(" bufferSize:").append(bufferSize);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        audioRecord.startRecording();
        while (!Thread.currentThread().isInterrupted()) {
            byte[] buffer;
            if (buffers.isEmpty()) {
                buffer = new byte[2048];
            } else {
                buffer = buffers.poll();
            }
            int len = audioRecord.read(buffer, 0, buffer.length);
            // Each read error is logged, but only the first is added to the report. Only the bytes
            // read are passed on.
            if (len == AudioRecord.ERROR_INVALID_OPERATION || len == AudioRecord.ERROR_BAD_VALUE) {
                Logger.error(TAG, "poll() readResult:" + len);
                if (!errorReported) {
                    errorReported = true;
                    log.append(" poll() error:").append(len);
                }
            }
            if (len <= 0) continue;
            // Trimmed because feedAudio queues the whole array length.
            if (len < buffer.length) buffer = Arrays.copyOf(buffer, len);

            // System.nanoTime divided by 1000 gives microseconds; the encoder subtracts the first
            // value it receives.
            encoder.feedAudio(buffer, System.nanoTime() / 1000L);
        }
    }

    @Override
    protected void release() {
        Logger.debug(TAG, "release().");
        try {
            if (audioRecord != null) {
                // Clears the listener before release and nulls the field so a second release call
                // does nothing.
                audioRecord.setRecordPositionUpdateListener(null);
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportLog();
            Crashlytics.logException(e);
        }
    }

}
