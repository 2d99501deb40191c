package app.audio.mix;

import static org.junit.Assert.assertEquals;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.media.model.TrackFormat;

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
        ByteBuffer data = ByteBuffer.allocate(rate * frame.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (data.hasRemaining()) {
            for (short value : frame) {
                data.putShort(value);
            }
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", rate, frame.length);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, data.array());
        TrackFormat track = new TrackFormat();
        track.name = path;
        track.paused = true;
        track.sampleRate = rate;
        track.channel = frame.length;
        track.endTimeUs = 1000000;
        track.frameRate = weight;
        return track;
    }

    @Test
    public void mixesByWeightAtTheLowestChannelsAndRate() throws Exception {
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        TrackFormat video = track("/video.mp4", 8000, 1, (short) 1000);
        TrackFormat music = track("/music.mp3", 16000, 3, (short) 2000, (short) 4000);
        ExecutorService executor = Executors.newCachedThreadPool();
        String wav = new AudioMixer(Arrays.asList(video, music), executor, 2).call();
        executor.shutdown();

        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(new File(wav).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, bytes.getShort(22));
        assertEquals(8000, bytes.getInt(24));
        // The music, averaged to mono (3000) and halved in rate, weighs 3 to the video's 1.
        assertEquals(8000, (bytes.limit() - 44) / 2);
        for (int i = 44; i < bytes.limit(); i += 2) {
            assertEquals(1000 / 4 + 3000 * 3 / 4, bytes.getShort(i));
        }
    }
}
