/*
 * Tests of AudioMixer and nearby audio code under Robolectric's media shadows. The track helper
 * registers one second of raw little-endian PCM with the shadow extractor and describes it in a
 * TrackFormat. Each test installs a pass-through "audio/raw" decoder, so decoded samples equal the
 * written ones. The mixer's output is read back as a WAV whose header is checked at fixed offsets,
 * with data from byte 44. The last two tests guard against hangs: decoding from mid-clip with
 * small codec buffers, and cancelling an AudioProcessor that waits for a video track.
 */
package app.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.velsavex.squarevideo.AppSingletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.audio.pcm.PcmCodecUtils;
import app.media.model.MediaInfo;
import app.media.model.TrackFormat;
import app.media.pipeline.AudioProcessor;
import video.recorder.MuxerRecorder;

/**
 * The mix of a video's sound with its music: each track is decoded (a pass-through codec under
 * the media shadows), brought to the lowest channel count and rate, and summed by its weight.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /**
     * One second of raw 16-bit frames, each frame the given channel values.
     */
    private static TrackFormat track(String path, int rate, float weight, short... frame) {
        // Capacity is rate times channels times two bytes, one second of 16-bit frames; for
        // example 16000 Hz stereo gives 64000 bytes, a whole number of frames, so the fill loop
        // never overruns.
        ByteBuffer data = ByteBuffer.allocate(rate * frame.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (data.hasRemaining()) {
            for (short value : frame) {
                data.putShort(value);
            }
        }
        // The channel count is the frame's length, so passing (short) 2000, (short) 4000 makes a
        // stereo track.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", rate, frame.length);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, data.array());
        TrackFormat track = new TrackFormat();
        track.name = path;
        track.hasAudio = true;
        track.sampleRate = rate;
        track.channel = frame.length;
        // One second in microseconds, matching the data written above.
        track.endTimeUs = 1000000;
        // The volume field carries the track's mixing weight.
        track.volume = weight;
        return track;
    }

    @Test
    public void mixesByWeightAtTheLowestChannelsAndRate() throws Exception {
        // Both buffers are 64 KiB, and the lambda copies input to output unchanged, which is what
        // makes the expected sample values exact.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        TrackFormat video = track("/video.mp4", 8000, 1, (short) 1000);
        TrackFormat music = track("/music.mp3", 16000, 3, (short) 2000, (short) 4000);
        ExecutorService executor = Executors.newCachedThreadPool();
        // The call returns the path of the WAV file the mixer wrote.
        String wav = new AudioMixer(Arrays.asList(video, music), executor, 2).call();
        executor.shutdown();

        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(new File(wav).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 22 and 24 of a canonical WAV header hold the channel count and the sample rate:
        // the mix is mono at 8000 Hz, the lower of the two tracks.
        assertEquals(1, bytes.getShort(22));
        assertEquals(8000, bytes.getInt(24));
        // The music, averaged to mono (3000) and halved in rate, weighs 3 to the video's 1.
        assertEquals(8000, (bytes.limit() - 44) / 2);
        for (int i = 44; i < bytes.limit(); i += 2) {
            // Weights 1 and 3 sum to 4, so every sample is 1000/4 + 3000*3/4 = 250 + 2250 = 2500
            // in integer arithmetic.
            assertEquals(1000 / 4 + 3000 * 3 / 4, bytes.getShort(i));
        }
    }

    @Test
    public void sequentialModeWritesASilentClipInWholeFrames() throws Exception {
        // The silent clip has no audio flag, rate or channels, so only the video track is decoded.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        // a clip without sound of 1020 ms: 11245.5 frames at 11025 a second
        TrackFormat silent = new TrackFormat();
        silent.endTimeUs = 1020000;
        TrackFormat video = track("/video.mp4", 11025, 1, (short) 1000);
        ExecutorService executor = Executors.newCachedThreadPool();
        // With 1 as the last argument, the clips are laid end to end, as the length check below
        // shows.
        String wav = new AudioMixer(Arrays.asList(silent, video), executor, 1).call();
        executor.shutdown();

        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(new File(wav).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The 11245.5 frames of silence are cut to 11245 whole frames, and one second of video
        // follows: 22490 + 22050 = 44540 bytes of data.
        assertEquals(11245 * 2 + 11025 * 2, bytes.limit() - 44);
        // The first sample after the silence is already the video's 1000, so the video starts
        // right on a frame boundary.
        assertEquals(1000, bytes.getShort(44 + 11245 * 2));
    }

    @Test
    public void aClipStartingLaterIsDecodedWithoutRunningOutOfInputBuffers() throws Exception {
        // small input buffers, so the second of sound comes as 16 samples, more than the codec's buffers
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        // Decoding runs from 500000 to 1000000 microseconds, the second half of the clip, so the
        // decoder has to skip ahead before its input starts.
        TrackFormat clip = track("/video.mp4", 8000, 1, (short) 1000);
        File pcm = File.createTempFile("clip", ".pcm");
        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            // The decode runs on a worker thread, so a stall shows as a timeout from get rather
            // than a test that never ends.
            executor.submit(() -> {
                PcmCodecUtils.decodeToPCM(clip.name, pcm.getPath(), 500000, 1000000);
                return null;
            }).get(20, TimeUnit.SECONDS);
        } finally {
            // shutdownNow interrupts a decode that is still blocked, and the temporary file is
            // removed whether the test passed or not.
            executor.shutdownNow();
            pcm.delete();
        }
    }

    @Test
    public void aCancelEndsTheAudioSideThatWaitsForTheVideoTrack() throws Exception {
        // an export without music or clip sound: the audio side adds no track and waits for the video
        MuxerRecorder recorder = new MuxerRecorder();
        recorder.setTracks(new MediaInfo[0]);
        CountDownLatch done = new CountDownLatch(1);
        ExecutorService executor = Executors.newCachedThreadPool();
        // The processor counts the latch down when it ends, which is what the await below checks.
        executor.execute(new AudioProcessor(recorder, done, executor));
        // shutdownNow interrupts the waiting processor, and that interrupt alone has to bring it
        // to the latch within ten seconds.
        executor.shutdownNow();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
