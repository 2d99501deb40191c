/*
 * Lets Android rebuild TrackClip objects and arrays from a Parcel by calling TrackClip's
 * package-private Parcel constructor.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TrackClipCreator implements Parcelable.Creator<TrackClip> {

    @Override
    public TrackClip createFromParcel(Parcel source) {
        return new TrackClip(source);
    }

    @Override
    public TrackClip[] newArray(int size) {
        return new TrackClip[size];
    }

}
