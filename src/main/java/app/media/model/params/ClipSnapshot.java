package app.media.model.params;

import android.os.Parcel;
import android.os.Parcelable;

import app.blend.source.ZoomablePageView;

/**
 * Parcelable copy of a view's state. inPoint and outPoint hold content width and height, index the
 * fit mode, and positionX/Y the view size. volume and alpha hold pan, opacity and blur the scale,
 * and saturation and contrast the flips.
 */
public class ClipSnapshot implements Parcelable {
    public static final Parcelable.Creator<ClipSnapshot> CREATOR = new ClipSnapshotCreator();
    private String label;
    private int index;
    private float inPoint, outPoint, positionX, positionY, volume, alpha, scale, angle, opacity, blur, saturation, contrast, brightness;
    private float tint, sharpness;
    private int layer;

    /**
     * The view must also implement ClipParams, or the casts below throw ClassCastException.
     */
    public ClipSnapshot(ZoomablePageView zoomablePageView) {
        inPoint = zoomablePageView.getContentWidth();
        outPoint = zoomablePageView.getContentHeight();
        index = zoomablePageView.getFitMode();
        positionX = zoomablePageView.getViewWidth();
        positionY = zoomablePageView.getViewHeight();
        label = zoomablePageView.getLabel();
        volume = zoomablePageView.getPanX();
        alpha = zoomablePageView.getPanY();
        scale = zoomablePageView.getZoom();
        angle = zoomablePageView.getRotation();
        opacity = zoomablePageView.getScaleX();
        blur = zoomablePageView.getScaleY();
        saturation = zoomablePageView.getFlipX();
        contrast = zoomablePageView.getFlipY();
        // angle (from getRotation) and brightness (from getAngle) come from different getters.
        brightness = zoomablePageView.getAngle();

        tint = ((ClipParams) zoomablePageView).getStartTime();
        sharpness = ((ClipParams) zoomablePageView).getEndTime();
        layer = ((ClipParams) zoomablePageView).getLayer();
    }

    /**
     * Read order must match writeToParcel exactly; it differs from declaration order, starting
     * with label and index.
     */
    private ClipSnapshot(Parcel in) {
        label = in.readString();
        index = in.readInt();
        positionX = in.readFloat();
        positionY = in.readFloat();
        inPoint = in.readFloat();
        outPoint = in.readFloat();
        volume = in.readFloat();
        alpha = in.readFloat();
        scale = in.readFloat();
        angle = in.readFloat();
        opacity = in.readFloat();
        blur = in.readFloat();
        saturation = in.readFloat();
        contrast = in.readFloat();
        brightness = in.readFloat();
        tint = in.readFloat();
        sharpness = in.readFloat();
        layer = in.readInt();
    }

    public float getAngle() {
        return angle;
    }

    public float getScale() {
        return scale;
    }

    public float getVolume() {
        return volume;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getPositionX() {
        return positionX;
    }

    public int getIndex() {
        return index;
    }

    public int getLayer() {
        return layer;
    }

    public float getEndTime() {
        return sharpness;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getContrast() {
        return contrast;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getBlur() {
        return blur;
    }

    public float getOutPoint() {
        return outPoint;
    }

    public String getLabel() {
        return label;
    }

    public float getInPoint() {
        return inPoint;
    }

    public float getStartTime() {
        return tint;
    }

    public float getOpacity() {
        return opacity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: label, index, fifteen floats, then layer as an int. Keep in step with the Parcel
        // constructor.
        dest.writeString(label);
        dest.writeInt(index);
        dest.writeFloat(positionX);
        dest.writeFloat(positionY);
        dest.writeFloat(inPoint);
        dest.writeFloat(outPoint);
        dest.writeFloat(volume);
        dest.writeFloat(alpha);
        dest.writeFloat(scale);
        dest.writeFloat(angle);
        dest.writeFloat(opacity);
        dest.writeFloat(blur);
        dest.writeFloat(saturation);
        dest.writeFloat(contrast);
        dest.writeFloat(brightness);
        dest.writeFloat(tint);
        dest.writeFloat(sharpness);
        dest.writeInt(layer);
    }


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
