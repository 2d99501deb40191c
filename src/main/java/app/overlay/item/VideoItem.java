/*
 * A CropOverlay whose content is decoded from its label: a photo goes through the parent's
 * decoding, and a video is shown by one frame taken at startTime. setVideoPath reads the video's
 * length and audio through AudioInfoLoader, resets the trim to the whole video, then sets the
 * label to the path. getCropRect turns zoom and pan into the visible part of the picture as
 * fractions. The cell index is the CropOverlay output id.
 */
package app.overlay.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import app.blend.source.CropOverlay;
import app.media.model.MediaInfo;
import app.selector.AudioInfoLoader;

import java.io.IOException;

/**
 * A cell of the video collage. It holds a photo, or a video that it shows by the video's frame at
 * its start; the label is the path of either.
 */
public class VideoItem extends CropOverlay implements OverlayItem {
    private final Context context;
    private String videoPath;
    private boolean video;
    private boolean hasAudio;
    private boolean repeat;
    private float volume = 1f;
    private int videoLength;
    private int startTime;
    private int endTime;

    public VideoItem(Context context, String path, int kind, int index) {
        super(context, kind, path, 0);
        this.context = context;
        // setIndex comes from CropOverlay; getIndex reads back its output id.
        setIndex(index);
    }

    /**
     * Whether the cell shows its video rather than a photo.
     */
    public void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * The cell's video, untrimmed.
     */
    public void setVideoPath(String videoPath) {
        // Loaded before any field changes, so if this throws, the old path and trim stay.
        MediaInfo info = AudioInfoLoader.loadMediaInfo(context, videoPath, nameBuilder);
        this.videoPath = videoPath;
        videoLength = info.durationMs;
        startTime = 0;
        // The trim covers the whole video: a 12000 ms video gives 0 to 12000.
        endTime = videoLength;
        hasAudio = info.hasAudio;
        // Set after the fields, since decodeContent reads videoPath and startTime.
        setLabel(videoPath);
    }

    @Override
    protected Bitmap decodeContent(String label) {
        if (!video) {
            return super.decodeContent(label);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Milliseconds to microseconds: a start of 1500 ms asks for 1500000 µs; by default the
            // retriever returns the nearest sync frame.
            return retriever.getFrameAtTime(startTime * 1000L);
        } catch (RuntimeException e) {
            // A null bitmap stands for no frame; the reason goes into nameBuilder.
            nameBuilder.append(" frame:").append(e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                nameBuilder.append(" release:").append(e.getMessage());
            }
        }
    }

    /**
     * The part of the picture that the cell shows, as fractions of the picture.
     */
    public RectF getCropRect() {
        // For example, 1000x500 content at zoom 2 is 2000x1000; with a 500x500 view and no pan,
        // left is (1000-250)/2000 = 0.375 and top is (500-250)/1000 = 0.25, so the rect is 0.375,
        // 0.25, 0.625, 0.75.
        float width = getContentWidth() * zoom;
        float height = getContentHeight() * zoom;
        // Content with no size, or a zoom of 0, gives the whole picture and avoids dividing by
        // zero.
        if (width <= 0 || height <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        float left = (width / 2 - panX - getViewWidth() / 2) / width;
        float top = (height / 2 - panY - getViewHeight() / 2) / height;
        // Clamped to 0..1, so panning past an edge yields a smaller rect, never one outside the
        // picture.
        return new RectF(Math.max(0, left), Math.max(0, top),
                Math.min(1, left + getViewWidth() / width), Math.min(1, top + getViewHeight() / height));
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    @Override
    public boolean isAttached() {
        return getContent() != null;
    }

    @Override
    public boolean isVideo() {
        return video;
    }

    @Override
    public int getIndex() {
        return getOutputId();
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public boolean isRepeat() {
        return repeat;
    }

    @Override
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public int getDuration() {
        // A photo is 0 even if it has a trim; a video trimmed from 2000 to 7000 gives 5000.
        return video ? endTime - startTime : 0;
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public int getVideoLength() {
        return videoLength;
    }
}
