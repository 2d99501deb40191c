/*
 * Carries one picked media entry between screens as a Parcelable. writeToParcel writes the nine
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. Adding,
 * removing or reordering a field therefore means changing both together. CREATOR is what the
 * platform uses to rebuild single items and arrays of them.
 */
package com.velsavex.corephoto.view.photoselector.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video of the pickers: its MediaStore row, or a file path when it was picked by
 * path (id -1). The pickers keep the same instance once for each time it is picked, so equality
 * stays identity.
 */
public class MediaItem implements Parcelable {
    /** MediaStore _id, -1 for an item given by path. */
    public long id;
    /** File path, null until it is resolved from the MediaStore row. */
    public String path;
    /** 0 photo, 1 video. */
    public int mediaType;
    /** How many times the item is picked; the badge shows it. */
    public int selectCount;
    /** When it was last picked, in ms. */
    public long selectTime;
    /** Degrees, 0, 90, 180 or 270. */
    public int orientation;
    public int bucketId;
    /** Length of a video, in ms. */
    public int duration;
    public String name;

    public MediaItem() {
    }

    /**
     * Reads must mirror writeToParcel exactly, or every later field shifts.
     */
    protected MediaItem(Parcel in) {
        id = in.readLong();
        path = in.readString();
        mediaType = in.readInt();
        selectCount = in.readInt();
        selectTime = in.readLong();
        orientation = in.readInt();
        bucketId = in.readInt();
        duration = in.readInt();
        name = in.readString();
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeInt(mediaType);
        dest.writeInt(selectCount);
        dest.writeLong(selectTime);
        dest.writeInt(orientation);
        dest.writeInt(bucketId);
        dest.writeInt(duration);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out the selection, timing and orientation fields.
        return "MediaItem{id=" + id + ", type=" + mediaType + ", path=" + path + ", name=" + name + "}";
    }
}
