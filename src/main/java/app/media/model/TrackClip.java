/*
 * Describes one clip as three rectangles plus a path, a time range, volume, an index and three
 * flags, and carries it across a Parcel. The Parcel constructor reads fields in the same order
 * that writeToParcel writes them, and TrackClipCreator calls that constructor when Android
 * rebuilds a clip. compareTo orders clips by where their source rectangles sit: first top to
 * bottom, and only when they overlap vertically, left to right.
 */
package app.media.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class TrackClip implements Parcelable, Comparable<TrackClip> {
    /**
     * Android looks up this static field, named CREATOR, by reflection when it rebuilds a
     * TrackClip from a Parcel.
     */
    public static final Parcelable.Creator<TrackClip> CREATOR = new TrackClipCreator();
    private RectF sourceRect, destRect;
    private RectF cropRect;
    private boolean repeat, enabled, video;
    private String path;
    private int startMs, endMs, index;
    private float volume;

    /**
     * Only the two rects and the enabled flag are set here. Call setCropRect before writeToParcel,
     * because writeToParcel reads the crop rect's four coordinates.
     */
    public TrackClip(RectF sourceRect, RectF destRect, boolean selected) {
        this.sourceRect = sourceRect;
        this.destRect = destRect;
        enabled = selected;
    }

    /**
     * Each rectangle is rebuilt from four floats in left, top, right, bottom order. Any change to
     * the number or order of reads must also be made in writeToParcel, or every later field is
     * read from the wrong offset.
     */
    TrackClip(Parcel in) {
        float left = in.readFloat();
        float top = in.readFloat();
        float right = in.readFloat();
        float bottom = in.readFloat();
        sourceRect = new RectF(left, top, right, bottom);

        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        destRect = new RectF(left, top, right, bottom);

        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        setCropRect(new RectF(left, top, right, bottom));
        // Booleans travel as one byte each, and only the value 1 is read back as true.
        enabled = in.readByte() == 1;
        path = in.readString();
        video = in.readByte() == 1;
        startMs = in.readInt();
        endMs = in.readInt();
        volume = in.readFloat();
        index = in.readInt();
        repeat = in.readByte() == 1;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getStartMs() {
        return startMs;
    }

    public void setStartMs(int startMs) {
        this.startMs = startMs;
    }

    public int getEndMs() {
        return endMs;
    }

    public void setEndMs(int endMs) {
        this.endMs = endMs;
    }

    /**
     * Int subtraction, then widening: startMs 1000 and endMs 2500 give 1,500,000 us.
     */
    public long getDurationUs() {
        // For example, startMs 1000 and endMs 2500 give (2500 - 1000) * 1000L = 1,500,000.
        return (endMs - startMs) * 1000L;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The getters return the clip's own RectF objects, so changing a returned rect changes this
     * clip.
     */
    public RectF getSourceRect() {
        return sourceRect;
    }

    public RectF getDestRect() {
        return destRect;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parcel layout: three rects of four floats, then enabled, path, video, start, end,
        // volume, index, repeat.
        dest.writeFloat(sourceRect.left);
        dest.writeFloat(sourceRect.top);
        dest.writeFloat(sourceRect.right);
        dest.writeFloat(sourceRect.bottom);

        dest.writeFloat(destRect.left);
        dest.writeFloat(destRect.top);
        dest.writeFloat(destRect.right);
        dest.writeFloat(destRect.bottom);

        dest.writeFloat(getCropRect().left);
        dest.writeFloat(getCropRect().top);
        dest.writeFloat(getCropRect().right);
        dest.writeFloat(getCropRect().bottom);

        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(path);
        dest.writeByte((byte) (isVideo() ? 1 : 0));
        dest.writeInt(startMs);
        dest.writeInt(endMs);
        dest.writeFloat(volume);
        dest.writeInt(index);
        dest.writeByte((byte) (repeat ? 1 : 0));
    }

    /**
     * top + height() equals the rect's bottom, so each side is taken directly from sourceRect. If
     * A lies wholly above B it sorts first, and touching edges count as apart: A with top 0 and
     * height 100 against B with top 100 gives -1.
     */
    @Override
    public int compareTo(TrackClip another) {
        float topA = this.sourceRect.top;
        float leftA = this.sourceRect.left;
        float bottomA = topA + this.sourceRect.height();
        float rightA = leftA + this.sourceRect.width();

        float topB = another.sourceRect.top;
        float leftB = another.sourceRect.left;
        float bottomB = topB + another.sourceRect.height();
        float rightB = leftB + another.sourceRect.width();

        if (bottomA <= topB) {
            return -1;
        } else if (bottomB <= topA) {
            return 1;
        }

        // This test is reached only when the rects overlap vertically. A (0,0,50,50) against B
        // (60,20,100,80) gives -1 because 50 <= 60. A (0,0,50,50) against B (40,10,90,60) overlaps
        // on both axes and returns 0.
        if (rightA <= leftB) {
            return -1;
        } else if (rightB <= leftA) {
            return 1;
        }

        return 0;
    }
}
