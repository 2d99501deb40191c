/*
 * Export runs probeTrack on each source, mergeTracks to choose one AAC format, then convertTrack
 * per source, which decodes to a temporary PCM file, fixes its encoding, wraps it as WAV and
 * encodes it into the muxer. The converters read and write headerless little-endian PCM through
 * shared helpers: read and readFrame return false at end of input and throw InterruptedException
 * once the thread is interrupted, and writeSample clamps to the 16-bit range. Probe failures are
 * appended to the caller's log instead of thrown.
 */
package app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Pair;

import app.audio.pcm.CodecUtils;
import app.audio.pcm.PcmCodecUtils;
import app.audio.pcm.WavWriter;
import app.media.model.TrackFormat;
import app.selector.storage.AppStorage;
import video.recorder.MuxerRecorder;

import com.velsavex.corephoto.support.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Checks audio files for the editor's music, probes the tracks of an export, and converts raw
 * PCM files (little-endian, 16-bit after convertEncoding) between encodings, channel counts and
 * sample rates.
 */
public class AudioConverter {
    /**
     * Bitrate used when a track's format gives none.
     */
    private static final int DEFAULT_BITRATE = 128000;
    /**
     * Upper limit on the merged bitrate.
     */
    private static final int MAX_BITRATE = 320000;
    /**
     * Buffer size used when the format gives no KEY_MAX_INPUT_SIZE.
     */
    private static final int DEFAULT_BUFFER_SIZE = 64 * 1024;
    /**
     * The sampling frequency indexes of an AAC AudioSpecificConfig.
     */
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Whether path (a bundled "music/" asset or a file) holds an audio track, and its title: the
     * file's name without its extension.
     */
    public static Pair<Boolean, String> checkAudio(Context context, String path, StringBuilder log) {
        // The extractor is released in finally on every path.
        MediaExtractor extractor = new MediaExtractor();
        try {
            // Paths under "music/" are read from the app's assets, not the file system.
            if (path.startsWith("music/")) {
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } else {
                extractor.setDataSource(path);
            }
            if (CodecUtils.selectTrack(extractor, true) >= 0) {
                String name = new File(path).getName();
                int dot = name.lastIndexOf('.');
                // dot > 0 keeps a name that starts with its only dot whole; e.g. "song.final.mp3"
                // gives "song.final" and ".mp3" stays ".mp3".
                return new Pair<>(true, dot > 0 ? name.substring(0, dot) : name);
            }
            log.append(" no audio track");
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions reach the caller.
            log.append(" checkAudio:").append(e.getMessage());
        } finally {
            extractor.release();
        }
        return new Pair<>(false, null);
    }

    /**
     * The audio track of path (a bundled "music/" asset or a file): hasAudio is true when there is
     * one. A null path, or one without audio, gives a track with hasAudio false.
     */
    public static TrackFormat probeTrack(String path, StringBuilder log) {
        TrackFormat track = new TrackFormat();
        // name is set before the null check, so a null path gives a track with a null name and
        // hasAudio false.
        track.name = path;
        if (path == null) {
            return track;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (path.startsWith("music/")) {
                // Here the asset is opened through AppStorage, and its descriptor is closed once
                // setDataSource returns.
                try (AssetFileDescriptor fd = AppStorage.getInstance().openAsset(path)) {
                    extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                extractor.setDataSource(path);
            }
            int index = CodecUtils.selectTrack(extractor, true);
            if (index >= 0) {
                MediaFormat format = extractor.getTrackFormat(index);
                track.hasAudio = true;
                track.mime = format.getString(MediaFormat.KEY_MIME);
                track.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                track.channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // A missing bitrate falls back to 128000 and a missing duration to 0.
                track.bitrate = format.containsKey(MediaFormat.KEY_BIT_RATE)
                        ? format.getInteger(MediaFormat.KEY_BIT_RATE) : DEFAULT_BITRATE;
                track.maxBufferSize = computeBufferSize(format);
                track.durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            }
        } catch (IOException e) {
            log.append(" probeTrack:").append(e.getMessage());
        } finally {
            extractor.release();
        }
        // The result is logged whether or not audio was found.
        log.append(track);
        return track;
    }

    /**
     * The lowest channel count and sample rate among the tracks with audio, which all of them can
     * be brought down to; Integer.MAX_VALUE for both when none has audio.
     */
    public static TrackFormat findMinFormat(List<TrackFormat> tracks, StringBuilder log) {
        TrackFormat min = new TrackFormat();
        // Starting at MAX_VALUE lets the first track with audio set both values.
        min.channel = Integer.MAX_VALUE;
        min.sampleRate = Integer.MAX_VALUE;
        for (TrackFormat track : tracks) {
            if (track.hasAudio) {
                min.hasAudio = true;
                // e.g. tracks of 2 channels at 48000 Hz and 1 channel at 44100 Hz give 1 channel
                // at 44100 Hz.
                min.channel = Math.min(min.channel, track.channel);
                min.sampleRate = Math.min(min.sampleRate, track.sampleRate);
            }
        }
        log.append(" minFormat:").append(min);
        return min;
    }

    /**
     * The AAC format that the tracks with audio are written in together: findMinFormat's channels
     * and rate, with the highest bitrate (at most MAX_BITRATE) and the largest buffer among them.
     */
    public static TrackFormat mergeTracks(List<TrackFormat> tracks, StringBuilder log) {
        TrackFormat merged = findMinFormat(tracks, log);
        merged.mime = MediaFormat.MIMETYPE_AUDIO_AAC;
        for (TrackFormat track : tracks) {
            if (track.hasAudio) {
                // e.g. 96000 and 192000 give 192000; a track at 400000 would be cut to 320000
                // below.
                merged.bitrate = Math.max(merged.bitrate, track.bitrate);
                merged.maxBufferSize = Math.max(merged.maxBufferSize, track.maxBufferSize);
            }
        }
        merged.bitrate = Math.min(merged.bitrate, MAX_BITRATE);
        return merged;
    }

    /**
     * The AudioSpecificConfig (csd-0) of an AAC stream: object type, sampling frequency index and
     * channel configuration.
     */
    public static void setAacParams(MediaFormat format, int profile, int sampleRate, int channels) {
        // Rates missing from the table fall back to index 4, which is 44100 Hz in
        // AAC_SAMPLE_RATES.
        int index = 4;
        for (int i = 0; i < AAC_SAMPLE_RATES.length; i++) {
            if (AAC_SAMPLE_RATES[i] == sampleRate) {
                index = i;
            }
        }
        ByteBuffer csd = ByteBuffer.allocate(2);
        // Byte 0 holds the 5-bit object type and the top 3 bits of the 4-bit index; byte 1 holds
        // the index's low bit, 4 bits of channel count and 3 zero bits. E.g. profile 2, 44100 Hz
        // and 2 channels give 0x12 0x10.
        csd.put(0, (byte) (profile << 3 | index >> 1));
        csd.put(1, (byte) ((index & 1) << 7 | channels << 3));
        // Absolute puts leave the position at 0, so both bytes are readable by the codec.
        format.setByteBuffer("csd-0", csd);
    }

    /**
     * The largest sample the track's extractor hands out.
     */
    public static int computeBufferSize(MediaFormat format) {
        return format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : DEFAULT_BUFFER_SIZE;
    }

    /**
     * Decodes the track of path between startUs and endUs to 16-bit PCM and encodes that to AAC
     * on the muxer's track, from time 0.
     */
    public static void convertTrack(MuxerRecorder muxer, String path, int trackIndex, TrackFormat format,
                                    long startUs, long endUs, StringBuilder log) throws IOException, InterruptedException {
        // All three files are deleted in finally, whether the conversion succeeds or throws.
        File pcm = ToastUtils.getTempFile("track_pcm.pcm");
        File converted = ToastUtils.getTempFile("track_pcm16.pcm");
        File wav = ToastUtils.getTempFile("track_wav.wav");
        try {
            PcmCodecUtils.decodeToPCM(path, pcm.getAbsolutePath(), startUs, endUs);
            // Raw PCM carries no header, so the decoder's encoding is told from the file's size.
            int encoding = getAudioFormat(pcm.length(), format, endUs - startUs);
            log.append(" convertTrack encoding:").append(encoding);
            // -1 leaves the file unconverted, the same as 16-bit.
            if (encoding != AudioFormat.ENCODING_PCM_16BIT && encoding > 0) {
                convertEncoding(pcm.getAbsolutePath(), converted.getAbsolutePath(), encoding);
                pcm.delete();
                // The converted file takes pcm's name, so the steps after use one path either way.
                converted.renameTo(pcm);
            }
            // Any count other than 2 is given a mono mask, while the real count is passed
            // alongside.
            int channelMask = format.channel == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            WavWriter.pcmToWav(format.sampleRate, channelMask, format.channel, pcm.getAbsolutePath(), wav.getAbsolutePath());
            PcmCodecUtils.encodePCM(muxer, wav, format.sampleRate, format.channel, format.bitrate, trackIndex);
        } finally {
            pcm.delete();
            converted.delete();
            wav.delete();
        }
    }

    /**
     * The encoding a decoder wrote, told from the bytes it wrote for durationUs of the track (cut
     * at the track's end): about 1 byte a sample is 8-bit, 2 is 16-bit, more is float. -1 when it
     * cannot be told.
     */
    public static int getAudioFormat(long fileBytes, TrackFormat track, long durationUs) {
        if (track.durationUs > 0) {
            // Cuts the range at the track's end; e.g. asking for 10 s of an 8 s track that starts
            // at 0 counts 8 s.
            durationUs = Math.min(durationUs, track.durationUs - track.startTimeUs);
        }
        // e.g. 8 s at 44100 Hz stereo is 705600 samples; a 1411200-byte file then gives 2 bytes a
        // sample, so 16-bit.
        double samples = (double) durationUs * track.sampleRate * track.channel / 1000000;
        if (fileBytes <= 0 || samples <= 0) {
            return -1;
        }
        double bytesPerSample = fileBytes / samples;
        // The thresholds sit between 1, 2 and 4 bytes, so a file a little longer or shorter than
        // expected is still told right.
        if (bytesPerSample < 1.5) {
            return AudioFormat.ENCODING_PCM_8BIT;
        }
        return bytesPerSample < 3 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_FLOAT;
    }

    /**
     * Unsigned 8-bit (ENCODING_PCM_8BIT) or float (ENCODING_PCM_FLOAT) samples to 16-bit ones.
     */
    public static void convertEncoding(String in, String out, int encoding) throws IOException, InterruptedException {
        // 8-bit samples are one byte; every other encoding is read as four-byte floats.
        byte[] sample = new byte[encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 4];
        try (InputStream input = new BufferedInputStream(new FileInputStream(in));
             OutputStream output = new BufferedOutputStream(new FileOutputStream(out))) {
            while (read(input, sample)) {
                if (sample.length == 1) {
                    // Unsigned 8-bit centres on 128: 0 becomes -32768, 128 becomes 0 and 255
                    // becomes 32512.
                    writeSample(output, ((sample[0] & 0xff) - 128) << 8);
                } else {
                    // Assembles a little-endian int; the top byte is not masked, but its sign
                    // lands in bit 31 either way.
                    int bits = sample[0] & 0xff | (sample[1] & 0xff) << 8 | (sample[2] & 0xff) << 16 | sample[3] << 24;
                    // Floats in -1..1 scale to the 16-bit range, and values beyond it are clipped
                    // in writeSample.
                    writeSample(output, Math.round(Float.intBitsToFloat(bits) * Short.MAX_VALUE));
                }
            }
        }
    }

    /**
     * 16-bit frames of from channels to frames of to channels: mono is the average of all, more
     * channels take the input's in order, repeating its last.
     */
    public static void convertChannels(String in, String out, int from, int to) throws IOException, InterruptedException {
        // One sample per input channel.
        short[] frame = new short[from];
        try (InputStream input = new BufferedInputStream(new FileInputStream(in));
             OutputStream output = new BufferedOutputStream(new FileOutputStream(out))) {
            while (readFrame(input, frame)) {
                if (to == 1) {
                    int sum = 0;
                    for (short value : frame) {
                        // Summed in an int so shorts cannot overflow; e.g. 20000 and 30000 average
                        // to 25000.
                        sum += value;
                    }
                    writeSample(output, sum / from);
                } else {
                    for (int c = 0; c < to; c++) {
                        // e.g. mono to stereo copies the one channel to both, and 2 channels to 4
                        // gives L, R, R, R.
                        writeSample(output, frame[Math.min(c, from - 1)]);
                    }
                }
            }
        }
    }

    /**
     * 16-bit frames at from Hz to frames at to Hz, each output frame interpolated between the two
     * input frames around its time.
     */
    public static void convertSampleRate(String in, String out, int from, int to, int channels) throws IOException, InterruptedException {
        short[] previous = new short[channels];
        short[] next = new short[channels];
        try (InputStream input = new BufferedInputStream(new FileInputStream(in));
             OutputStream output = new BufferedOutputStream(new FileOutputStream(out))) {
            if (!readFrame(input, previous)) {
                return;
            }
            // more tells whether next holds a real frame.
            boolean more = readFrame(input, next);
            long current = 0;
            for (long frame = 0; ; frame++) {
                // The output frame's time in input frames is position / to.
                long position = frame * from;
                // Steps the pair forward until previous is the input frame at or just before this
                // output frame's time.
                while (position / to > current && more) {
                    short[] swap = previous;
                    previous = next;
                    next = swap;
                    current++;
                    more = readFrame(input, next);
                }
                // The input ran out before this output time, so conversion ends; no output frame
                // lies past the last input frame.
                if (position / to > current) {
                    break;
                }
                // Fraction of the way from previous to next; e.g. 44100 to 48000 Hz, output frame
                // 1 is at 44100/48000, about 0.919, between input frames 0 and 1.
                float t = (position % to) / (float) to;
                for (int c = 0; c < channels; c++) {
                    // With no next frame, the previous one is repeated.
                    writeSample(output, Math.round(previous[c] + (more ? next[c] - previous[c] : 0) * t));
                }
            }
        }
    }

    /**
     * Fills the whole array or returns false, so a partial sample at the end of input is dropped.
     */
    private static boolean read(InputStream input, byte[] bytes) throws IOException, InterruptedException {
        // Checked once per sample, so an interrupted conversion stops promptly.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        for (int i = 0; i < bytes.length; i++) {
            int value = input.read();
            if (value < 0) {
                return false;
            }
            bytes[i] = (byte) value;
        }
        return true;
    }

    private static boolean readFrame(InputStream input, short[] frame) throws IOException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        for (int c = 0; c < frame.length; c++) {
            int low = input.read();
            int high = input.read();
            // Only the high byte is tested: a lone last byte leaves high at -1 and ends the read,
            // and a frame cut part way is dropped.
            if (high < 0) {
                return false;
            }
            // Little-endian; the cast to short gives the sample its sign from the high byte.
            frame[c] = (short) (low | high << 8);
        }
        return true;
    }

    private static void writeSample(OutputStream output, int value) throws IOException {
        // Clamping keeps e.g. 40000 at 32767 instead of wrapping to a negative sample.
        value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        output.write(value & 0xff);
        // Low byte first, matching the little-endian reads.
        output.write(value >> 8 & 0xff);
    }
}
