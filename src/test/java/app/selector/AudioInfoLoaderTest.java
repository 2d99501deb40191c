/*
 * Checks that AudioInfoLoader.calculateTotalTime sums the trimmed clip lengths and writes each
 * clip's start offset into the array it is given.
 */
package app.selector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.media.model.MediaInfo;

public class AudioInfoLoaderTest {

    private static MediaInfo clip(int startMs, int endMs) {
        MediaInfo clip = new MediaInfo();
        clip.startMs = startMs;
        clip.endMs = endMs;
        return clip;
    }

    @Test
    public void theTotalTimeAddsTheTrimmedClipsAndTheOffsetsSayWhereEachStarts() {
        int[] offsets = new int[3];
        // The lengths are 4000-0=4000, 6000-1000=5000 and 3500-500=3000, so the total is 12000,
        // and the offsets are the running sums before each clip: 0, 4000 and 9000.
        int total = AudioInfoLoader.calculateTotalTime(new MediaInfo[]{clip(0, 4000), clip(1000, 6000), clip(500, 3500)}, offsets);
        assertEquals(12000, total);
        assertArrayEquals(new int[]{0, 4000, 9000}, offsets);
    }
}
