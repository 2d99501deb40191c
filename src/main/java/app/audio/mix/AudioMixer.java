/*
 * Produces one WAV file from a list of tracks. call gets a channel count and sample rate from
 * findMinFormat. mix then starts one AudioAdjuster per track on the executor, so every track
 * becomes 16-bit PCM in that format, and waits up to four minutes on a shared latch. Tracks that
 * decoded without error are either summed sample by sample with normalized volumes (mixType 2) or
 * written one after another (mixType 1), and the raw result is wrapped as WAV. The WAV path is
 * returned, or null when there is no audio, every track failed or an exception occurred; release
 * then deletes the per-track PCM files.
 */
package app.audio.mix;

import android.media.AudioFormat;

import app.audio.pcm.WavWriter;
import app.media.model.TrackFormat;
import app.photo.Logger;
import app.media.AudioConverter;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AudioMixer implements Callable<String> {

    public static final String TAG = "AudioMixer";

    private List<TrackFormat> tracks;

    private int minSampleRate;
    private int minChannels;
    private volatile int mixType;
    /**
     * Per-track PCM files indexed like tracks; each adjuster writes its own, and release deletes
     * them.
     */
    private File[] files;

    /**
     * Filled after the latch: true only for tracks that have audio, reported no error and left a
     * file behind.
     */
    private boolean[] hasAudio;

    private ExecutorService executor;
    private StringBuilder log;
    /**
     * Kept so reportLog can also forward each adjuster's own log.
     */
    private AudioAdjuster[] adjusters;

    public AudioMixer(List<TrackFormat> tracks, ExecutorService executor, int mixType) {
        log = new StringBuilder("AudioMixer");
        this.executor = executor;

        this.tracks = tracks;
        this.mixType = mixType;
    }

    private void initParams() {
        Logger.log(TAG, "initParams()");

        // Every adjuster converts to this track's channel count and sample rate, so the per-track
        // files can be combined byte for byte.
        TrackFormat track = AudioConverter.findMinFormat(tracks, log);
        minChannels = track.channel;
        minSampleRate = track.sampleRate;

        Logger.log(TAG, "minChannels:" + minChannels);
        Logger.log(TAG, "minSampleRate:" + minSampleRate);
        log.append(" minSampleRate:").append(minSampleRate);
        log.append(" minChannels:").append(minChannels);
        log.append(" numOfAudio:").append(tracks.size());
    }

    private String mix() throws Exception {
        Logger.log(TAG, "mix()");
        int numOfAudio = tracks.size();
        // An empty list is an error that call reports, unlike a list without audio, which just
        // returns null.
        if (numOfAudio == 0) {
            throw new RuntimeException("numOfAudio==0");
        }

        boolean hasAnyAudio = false;
        for (int i = 0; i < numOfAudio; i++) {
            TrackFormat af = tracks.get(i);
            if (af.hasAudio) {
                hasAnyAudio = true;
                break;
            }
        }

        if (!hasAnyAudio) {
            Logger.log(TAG, "No audio found.");
            return null;
        }

        files = new File[numOfAudio];
        adjusters = new AudioAdjuster[numOfAudio];
        // One count per track, tracks without audio included, because every adjuster counts down
        // in its finally block.
        CountDownLatch latch = new CountDownLatch(numOfAudio);
        for (int i = 0; i < numOfAudio; i++) {
            files[i] = ToastUtils.getTempFile("pcm" + i + ".pcm");
            adjusters[i] = new AudioAdjuster(latch, tracks.get(i), i, minChannels, minSampleRate, files[i]);
            executor.execute(adjusters[i]);
        }

        log.append(" await():");
        // A timeout throws, and call catches it, reports the log and returns null.
        boolean isDone = latch.await(4, TimeUnit.MINUTES);
        log.append(isDone);
        Logger.log("await() " + isDone);
        if (!isDone) {
            throw new TimeoutException("Process audio takes too long time");
        }

        hasAudio = new boolean[numOfAudio];
        float[] volumes = new float[numOfAudio];
        FileInputStream[] inputStreams = new FileInputStream[numOfAudio];
        boolean[] isRepeats = new boolean[numOfAudio];

        boolean hasAllError = true;
        long maxDuration = 0;
        // Index of the usable track with the longest time range; mixTracks stops when that track's
        // file runs out. On a tie the earlier index wins because the comparison is strict.
        int maxIndex = 0;
        float totalVolume = 0;

        for (int i = 0; i < numOfAudio; i++) {
            TrackFormat track = tracks.get(i);
            Logger.log(TAG, "hasAudio:" + track.hasAudio + " hasError:" + track.hasError + " isRepeat:" + track.repeat);
            log.append(String.format(" [%s:%s, %s, %s, %s] ", i, track.hasAudio, track.hasError, track.startTimeUs, track.endTimeUs));

            isRepeats[i] = track.repeat;

            hasAudio[i] = track.hasAudio && !track.hasError && files[i].exists();
            if (hasAudio[i]) {
                // Streams are opened only for usable tracks; the others stay null and are skipped
                // wherever hasAudio is false.
                inputStreams[i] = new FileInputStream(files[i].getAbsolutePath());
                // track.volume serves as the track's weight in the mix.
                volumes[i] = track.volume;
                totalVolume += volumes[i];

                long duration = track.endTimeUs - track.startTimeUs;
                if (duration > maxDuration) {
                    maxDuration = duration;
                    maxIndex = i;
                }

                hasAllError = false;
            }
        }
        if (hasAllError) {
            log.append(" allError");
            return null;
        }

        File outFile = ToastUtils.getTempFile("out_pcm.pcm");
        FileOutputStream outputStream = new FileOutputStream(outFile.getAbsolutePath());
        BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream, 64 * 1024);
        long start = System.currentTimeMillis();
        try {
            log.append(" mixing");
            Logger.log(TAG, "mixing");

            // 2: mix all tracks together, 1: write tracks one after another
            if (mixType == 2) {
                mixTracks(volumes, isRepeats, totalVolume, maxIndex, inputStreams, bufferedStream);
            } else if (mixType == 1) {
                writeSingleTrack(volumes, inputStreams, bufferedStream);
            }
        } finally {
            // Flushing first pushes the buffered samples into the file before the underlying
            // stream is closed.
            bufferedStream.flush();

            outputStream.close();
            bufferedStream.close();

            for (int i = 0; i < inputStreams.length; i++) {
                if (hasAudio[i]) {
                    inputStreams[i].close();
                }
            }

            long processTime = System.currentTimeMillis() - start;
            Logger.log(TAG, "mixing time:" + processTime);
            log.append(" time:").append(processTime);
        }

        // An interrupt during or after mixing stops here, before the WAV is written; call then
        // returns null without a report.
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        log.append(" pcm2wav");
        Logger.log(TAG, "pcm2wav");
        File outWav = ToastUtils.getTempFile("out_wav.wav");
        // A channel count of 2 selects the stereo mask, and any other count selects mono.
        int channel = minChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        WavWriter.pcmToWav(minSampleRate, channel, minChannels, outFile.getAbsolutePath(), outWav.getAbsolutePath());
        // The raw PCM is only an intermediate; the caller gets the WAV path.
        outFile.delete();

        Logger.log(TAG, "pcm2wav done");
        log.append(outWav.getAbsolutePath());
        log.append(" size:" + outWav.length());
        return outWav.getAbsolutePath();
    }

    private void release() {
        Logger.log(TAG, "release");
        if (files != null) {
            for (File f : files) {
                if (f.exists()) f.delete();
            }
        }
    }

    /**
     * Sends the mixer's log first, then each adjuster's log, skipping adjusters that were never
     * created.
     */
    public void reportLog() {
        Crashlytics.log(log.toString());
        if (adjusters != null) {
            for (AudioAdjuster a : adjusters) {
                if (a != null) {
                    a.reportLog();
                }
            }
        }
    }

    @Override
    public String call() {
        String result = null;
        try {
            initParams();
            result = mix();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            log.append(e.getMessage());
            reportLog();
        } finally {
            // Runs on every path, so the per-track PCM files are removed whether mixing succeeded
            // or not.
            release();
        }
        Logger.log(TAG, " call() path:" + result);
        return result;
    }

    /**
     * Concatenates tracks in list order. A usable track's samples are scaled by its raw volume,
     * which is not divided by the total because only mixTracks does that, and then clamped. An
     * unusable track contributes silence of its duration, so later tracks keep their time offsets.
     */
    private void writeSingleTrack(float[] volumes, FileInputStream[] inputStreams, BufferedOutputStream outputStream) throws IOException, InterruptedException {
        byte[] buff = new byte[64 * 1024];
        for (int j = 0; j < files.length; j++) {
            if (hasAudio[j]) {
                while (!Thread.currentThread().isInterrupted()) {
                    int s = inputStreams[j].read(buff);
                    if (s <= 0) break;
                    // Bytes are read as little-endian 16-bit pairs, and an odd trailing byte in a
                    // read is dropped. For example, a sample of 30000 at volume 1.5 gives 45000,
                    // which is clamped to 32767.
                    for (int sample = 0; sample < s - 1; sample += 2) {
                        short g = (short) (buff[sample] & 0xff | (buff[sample + 1] & 0xff) << 8);
                        int r = (int) (g * volumes[j]);
                        if (r > Short.MAX_VALUE) {
                            r = Short.MAX_VALUE;
                        } else if (r < Short.MIN_VALUE) {
                            r = Short.MIN_VALUE;
                        }
                        // Write sample to output stream.
                        outputStream.write((byte) (r & 0xff));
                        outputStream.write((byte) (r >>> 8 & 0xff));
                    }
                }
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            } else {
                TrackFormat track = tracks.get(j);
                // Silence for the track's duration (microseconds) in whole frames of 16-bit samples
                long bytes = (track.endTimeUs - track.startTimeUs) * minSampleRate / 1000_000 * 2 * minChannels;
                for (long sample = 0; sample < bytes; sample++) {
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                    outputStream.write(0);
                }
            }
        }
    }

    // Mixes all tracks weighted by their volume until the longest track ends.
    private void mixTracks(float[] volumes, boolean[] isRepeats, float totalVolume, int maxIndex, FileInputStream[] inputStreams, BufferedOutputStream outputStream) throws IOException, InterruptedException {
        int[] lens = new int[volumes.length];
        boolean[] end = new boolean[isRepeats.length];
        byte[][] allData = new byte[volumes.length][64 * 1024];

        for (int i = 0; i < volumes.length; i++) {
            // Dividing by the total makes the weights add up to 1: volumes 1.0 and 0.5 become
            // about 0.667 and 0.333, so in-range inputs give a sum that stays near the 16-bit
            // range.
            volumes[i] /= totalVolume;
            Logger.log(TAG, "volume:" + volumes[i] + " length:" + volumes.length);
        }

        boolean finish = false;
        while (!Thread.currentThread().isInterrupted()) {
            for (int i = 0; i < files.length; i++) {
                if (hasAudio[i]) {
                    // An ended track is not read again; its lens stays -1, so it adds nothing to
                    // later passes.
                    if (!end[i]) {
                        lens[i] = inputStreams[i].read(allData[i]);
                    }
                    if (lens[i] == -1) {
                        // The end of the longest-range track ends mixing at once, and data the
                        // other tracks read in this pass is not written.
                        if (i == maxIndex) {
                            // 最长声道已读完
                            finish = true;
                            break;
                        } else if (isRepeats[i]) {
                            // 非最长声道,尝试读下一遍
                            inputStreams[i].close();
                            // A repeating track reopens its file and refills its buffer from the
                            // start, so it loops until the longest track ends.
                            inputStreams[i] = new FileInputStream(files[i].getAbsolutePath());
                            lens[i] = inputStreams[i].read(allData[i]);
                        } else {
                            end[i] = true;
                        }

                    }
                }
            }
            if (finish) return;

            // A track contributes only up to its own read length, and positions past every track's
            // length are skipped, so each pass writes as many samples as the longest read. For
            // example, reads of 65536 and 1000 bytes give 32768 samples, the first 500 taken from
            // both tracks.
            for (int sample = 0; sample < allData[0].length - 1; sample += 2) {
                int sum = 0;
                boolean isAllOver = true;
                for (int i = 0; i < allData.length; i++) {
                    if (hasAudio[i] && sample < lens[i] && !end[i]) {
                        short g = (short) (allData[i][sample] & 0xff | (allData[i][sample + 1] & 0xff) << 8);
                        // The sum is truncated to int after each weighted addition, before the
                        // clamp below.
                        sum = (int) (sum + g * volumes[i]);
                        isAllOver = false;
                    }
                }
                if (isAllOver) continue;

                // Clamp summed samples to the 16-bit range
                int r = sum > Short.MAX_VALUE ? Short.MAX_VALUE : (sum < Short.MIN_VALUE ? Short.MIN_VALUE : sum);

                outputStream.write((byte) (r & 0xff));
                outputStream.write((byte) (r >>> 8 & 0xff));
            }
        }
        // The loop ends early only on interrupt, and that is turned into an exception so the
        // caller skips the WAV step.
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
    }
}
