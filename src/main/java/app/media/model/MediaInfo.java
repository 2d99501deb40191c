package app.media.model;

import java.io.Serializable;

/**
 * Serializable value holder; fileSize is kept as text, and toString leaves out scale, fps, start, end
 * and filePath.
 */
public class MediaInfo implements Serializable {
    public float width, height, rotation, scale, fps;
    public int endMs, durationMs, startMs;
    public String mime, filePath, fileSize;
    public boolean hasAudio, hasVideo, valid;

    public MediaInfo() {
    }

    @Override
    public String toString() {
        return " [width:" + width + " height:" + height + " rotation:" + rotation + " durationMs:" + durationMs
                + " fileSize:" + fileSize + " hasAudio:" + hasAudio + " hasVideo:" + hasVideo + " mime:" + mime + "] ";
    }
}
