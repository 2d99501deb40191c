/*
 * Prepares one track's audio for mixing on a worker thread. run decodes the track's time range to
 * raw PCM in file, then converts the sample encoding to 16-bit, the channel count and the sample
 * rate, each only where it differs from the target. Each conversion writes to a temp file that
 * then replaces file. recordStep logs the size and elapsed time after each stage and stops the
 * work if the thread was interrupted. The shared latch is counted down whatever the outcome, and
 * failures show up in the track's hasError flag and in a log that reportLog sends to Crashlytics.
 */
package app.audio.mix;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.os.Build;

import app.audio.pcm.PcmCodecUtils;
import app.media.model.TrackFormat;
import app.photo.Logger;
import app.media.AudioConverter;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.ToastUtils;

import java.io.File;
import java.nio.channels.ClosedByInterruptException;
import java.util.concurrent.CountDownLatch;

public class AudioAdjuster implements Runnable {
    private static final String TAG = "AudioAdjust";

    /**
     * Shared with the other adjusters and with the mixer, which waits on it; run counts it down
     * once, in its finally block.
     */
    private CountDownLatch latch;

    private int targetChannels;
    private int targetSampleRate;
    private TrackFormat track;
    private int index;
    private File file;

    private StringBuilder log;
    private long startTime;

    AudioAdjuster(CountDownLatch latch, TrackFormat track, int index, int targetChannels, int targetSampleRate, File file) {
        this.latch = latch;
        this.track = track;
        this.index = index;
        this.targetChannels = targetChannels;
        this.targetSampleRate = targetSampleRate;
        this.file = file;
        // Starts with the index, so entries from adjusters running in parallel can be told apart
        // in the combined report.
        log = new StringBuilder("AudioAdjust" + index);
    }

    public void reportLog() {
        Crashlytics.log(log.toString());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void run() {
        String msg = " targetChannel:" + targetChannels + " targetSampleRate:" + targetSampleRate + track.toString();
        Logger.log(TAG, msg);
        log.append(msg);

        // Named by index so adjusters running at the same time use separate temp files; finally
        // removes it whatever happens.
        File tempFile = ToastUtils.getTempFile("tmp_pcm" + index + ".pcm");
        startTime = System.currentTimeMillis();
        try {
            // Only tracks with hasAudio set are decoded. Every other track just gets an empty file,
            // and the mixer later skips it.
            if (track.hasAudio) {
                // Checked before decoding, so a task cancelled before it starts does no work.
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                PcmCodecUtils.decodeToPCM(track.name, file.getAbsolutePath(), track.startTimeUs, track.endTimeUs);
                recordStep(" decodePCM:");

                int audioFormat = AudioConverter.getAudioFormat(file.length(), track, track.endTimeUs - track.startTimeUs);
                log.append(" audioFormat:").append(audioFormat);
                Logger.log(TAG, "audioFormat:" + audioFormat);
                // Conversion runs only for a positive format code other than 16-bit PCM; zero or a
                // negative result leaves the decoded file as it is.
                if (audioFormat != AudioFormat.ENCODING_PCM_16BIT && audioFormat > 0) {
                    AudioConverter.convertEncoding(file.getAbsolutePath(), tempFile.getAbsolutePath(), audioFormat);
                    // Each conversion writes into tempFile and then replaces file, so file always
                    // holds the output of the latest step.
                    file.delete();
                    tempFile.renameTo(file);
                }
                recordStep(" re-format:");
                // Channels are converted before resampling, so convertSampleRate is given
                // targetChannels as the layout of its input.
                if (track.channel != targetChannels) {
                    AudioConverter.convertChannels(file.getAbsolutePath(), tempFile.getAbsolutePath(), track.channel, targetChannels);
                    file.delete();
                    tempFile.renameTo(file);
                }
                recordStep(" re-channels:");
                if (track.sampleRate != targetSampleRate) {
                    AudioConverter.convertSampleRate(file.getAbsolutePath(), tempFile.getAbsolutePath(), track.sampleRate, targetSampleRate, targetChannels);
                    file.delete();
                    tempFile.renameTo(file);
                }
                recordStep(" resample:");
                // A missing or empty result sets the track's hasError, and the mixer then treats it
                // as having no audio.
                track.hasError = !file.exists() || file.length() <= 0;
            } else {
                log.append(" noAudio");
                file.createNewFile();
            }
        } catch (ClosedByInterruptException e) {
            e.printStackTrace();
            log.append(e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            log.append(e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
            track.hasError = true;
            log.append(e.getMessage());
            Crashlytics.log(log.toString());
            Crashlytics.logException(e);
        } finally {
            // Counting down in finally lets the mixer's await end even when this track fails or is
            // interrupted.
            latch.countDown();
            if (tempFile.exists()) tempFile.delete();
            String tag = index + " countDown";
            log.append(tag);
            Logger.log(TAG, tag);
        }
    }

    /**
     * Appends an entry such as "|0 decodePCM:" followed by the current file size and the
     * milliseconds since startTime, then throws if the thread was interrupted, so every stage
     * boundary is also a cancellation point. Resetting startTime afterwards makes each entry time
     * only its own stage.
     */
    private void recordStep(String tag) throws InterruptedException {
        tag = "|" + index + tag + FileUtils.formatFileSize(file.length()) + " " + (System.currentTimeMillis() - startTime);
        Logger.log(TAG, tag);
        log.append(tag);

        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        startTime = System.currentTimeMillis();
    }
}
