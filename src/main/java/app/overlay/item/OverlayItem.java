/*
 * Describes one collage cell for the export: whether it is filled and with what, its cell index,
 * volume, repeat, and a trim window of start and end time inside the full video length.
 */
package app.overlay.item;

/**
 * A part of the video collage as its editor sees it: a video or a photo in a cell, with the trim,
 * volume and repeat the export gives it. Times are milliseconds.
 */
public interface OverlayItem {
    /**
     * Whether the cell holds a video or a photo (else it is empty).
     */
    boolean isAttached();

    boolean isVideo();

    /**
     * The cell of the layout the part fills.
     */
    int getIndex();

    void setIndex(int index);

    float getVolume();

    void setVolume(float volume);

    /**
     * Whether a video loops until the longest one ends.
     */
    boolean isRepeat();

    void setRepeat(boolean repeat);

    /**
     * The trimmed length; a photo has none.
     */
    int getDuration();

    String getVideoPath();

    /**
     * In VideoItem, end minus start gives getDuration for a video.
     */
    int getStartTime();

    void setStartTime(int startTime);

    int getEndTime();

    void setEndTime(int endTime);

    /**
     * The length of the whole video.
     */
    int getVideoLength();
}
