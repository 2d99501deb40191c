/*
 * Takes a copy of a ZoomablePageView's state once, at construction, and then only reads it back
 * through getters. The copy includes the time range and layer, which come from the view through
 * the ClipParams interface. writeToParcel and the private Parcel constructor share one field
 * order, and the nested creator uses that constructor to rebuild snapshots.
 */
package app.media.model.params;

import android.os.Parcel;
import android.os.Parcelable;

import app.blend.source.ZoomablePageView;

/**
 * Parcelable copy of a view's state: its size, fit mode, pan, zoom, rotation, scale, flips and
 * angle, with the time range and layer that ClipParams gives.
 */
public class ClipSnapshot implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild snapshots and arrays.
     */
    public static final Parcelable.Creator<ClipSnapshot> CREATOR = new ClipSnapshotCreator();
    private String label;
    private int fitMode;
    /**
     * Each value is stored exactly as the view reports it. The flips are floats here, because the
     * view's getters return floats.
     */
    private float contentWidth, contentHeight, viewWidth, viewHeight, panX, panY, zoom, rotation, scaleX, scaleY, flipX, flipY, angle;
    private float startTime, endTime;
    private int layer;

    /**
     * The view passed in must also implement ClipParams. If it does not, the casts below throw
     * ClassCastException. Later changes to the view do not reach the snapshot, because there are
     * no setters.
     */
    public ClipSnapshot(ZoomablePageView zoomablePageView) {
        contentWidth = zoomablePageView.getContentWidth();
        contentHeight = zoomablePageView.getContentHeight();
        fitMode = zoomablePageView.getFitMode();
        viewWidth = zoomablePageView.getViewWidth();
        viewHeight = zoomablePageView.getViewHeight();
        label = zoomablePageView.getLabel();
        panX = zoomablePageView.getPanX();
        panY = zoomablePageView.getPanY();
        zoom = zoomablePageView.getZoom();
        rotation = zoomablePageView.getRotation();
        scaleX = zoomablePageView.getScaleX();
        scaleY = zoomablePageView.getScaleY();
        flipX = zoomablePageView.getFlipX();
        flipY = zoomablePageView.getFlipY();
        angle = zoomablePageView.getAngle();

        // The time range and layer are the only values taken through ClipParams. The other values
        // come straight from ZoomablePageView.
        startTime = ((ClipParams) zoomablePageView).getStartTime();
        endTime = ((ClipParams) zoomablePageView).getEndTime();
        layer = ((ClipParams) zoomablePageView).getLayer();
    }

    /**
     * Read order must match writeToParcel exactly; it differs from declaration order, starting
     * with label and fitMode.
     */
    private ClipSnapshot(Parcel in) {
        label = in.readString();
        fitMode = in.readInt();
        viewWidth = in.readFloat();
        viewHeight = in.readFloat();
        contentWidth = in.readFloat();
        contentHeight = in.readFloat();
        panX = in.readFloat();
        panY = in.readFloat();
        zoom = in.readFloat();
        rotation = in.readFloat();
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        flipX = in.readFloat();
        flipY = in.readFloat();
        angle = in.readFloat();
        startTime = in.readFloat();
        endTime = in.readFloat();
        layer = in.readInt();
    }

    /**
     * Every getter returns a value captured at construction or read from a Parcel, so a snapshot
     * does not change once it is built.
     */
    public float getRotation() {
        return rotation;
    }

    public float getZoom() {
        return zoom;
    }

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public int getFitMode() {
        return fitMode;
    }

    public int getLayer() {
        return layer;
    }

    public float getEndTime() {
        return endTime;
    }

    public float getFlipX() {
        return flipX;
    }

    public float getFlipY() {
        return flipY;
    }

    public float getAngle() {
        return angle;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public String getLabel() {
        return label;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getScaleX() {
        return scaleX;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: label, fitMode, fifteen floats, then layer as an int. Keep in step with the Parcel
        // constructor.
        dest.writeString(label);
        dest.writeInt(fitMode);
        dest.writeFloat(viewWidth);
        dest.writeFloat(viewHeight);
        dest.writeFloat(contentWidth);
        dest.writeFloat(contentHeight);
        dest.writeFloat(panX);
        dest.writeFloat(panY);
        dest.writeFloat(zoom);
        dest.writeFloat(rotation);
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeFloat(flipX);
        dest.writeFloat(flipY);
        dest.writeFloat(angle);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        dest.writeInt(layer);
    }


    /**
     * Rebuilds a snapshot through the private Parcel constructor, which only this nested class can
     * reach.
     */
    static final class ClipSnapshotCreator implements Parcelable.Creator<ClipSnapshot> {
        @Override
        public ClipSnapshot createFromParcel(Parcel in) {
            return new ClipSnapshot(in);
        }

        @Override
        public ClipSnapshot[] newArray(int size) {
            return new ClipSnapshot[size];
        }
    }
}
