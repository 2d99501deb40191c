package app.curve;

import android.graphics.RectF;

import java.io.Serializable;

public interface BorderedCurve extends CurveState, Serializable {

    void setIndex(int index);

    /**
     * In AbstractCurve the radius is a fraction of the view width.
     */
    void setBorderRadius(float borderRadius);

    /**
     * 第 index 块的边界，按宽高归一化到 0 - 1
     */
    RectF getNormalizedBounds(int index);

    /**
     * set border width (fraction of the width)
     */
    void setBorderWidth(float width);

}
