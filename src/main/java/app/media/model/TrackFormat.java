package app.media.model;

/**
 * Plain holder for one track's format; hasError is volatile so a value set on one thread is seen
 * by others.
 */
public class TrackFormat {
    public String name;
    public int bitrate, maxBufferSize, encoding, channel, sampleRate;
    public long durationUs, startTimeUs, endTimeUs;
    public float volume;
    public String mime;
    public boolean repeat, hasAudio;
    public volatile boolean hasError;

    public TrackFormat() {
    }

    @Override
    public String toString() {
        return " [encoding:" + encoding + " channel:" + channel + " bitrate:" + bitrate + " mime:" + mime
                + " maxBufferSize:" + maxBufferSize + " durationUs:" + durationUs + " sampleRate:" + sampleRate
                + " startTimeUs:" + startTimeUs + " endTimeUs:" + endTimeUs
                + "]";
    }
}
