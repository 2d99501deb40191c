/*
 * Extends BorderedCurve with what a classic template must provide: sizing to a width and height,
 * drawing its cells and an outline into a canvas, a thumbnail, and the names, keys and counts used
 * by lists and caches.
 */
package app.curve.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.curve.BorderedCurve;

/**
 * A classic collage template: its cells are paths drawn into an index mask, where cell i has alpha
 * i and a highlighted outline alpha 10.
 */
public interface BorderStyle extends BorderedCurve {

    void setDimensions(int width, int height);

    void draw(Canvas canvas);

    Bitmap renderThumbnail();

    /**
     * cutIndex picks the cell whose outline is drawn, and strokeWidth sets its line width.
     */
    void drawHighlight(Canvas canvas, int cutIndex, int strokeWidth);

    String getTag();

    String getLabel();

    String[] getAliases();

    void setOrder(int order);

    int getCount();

    String getKey();

    /**
     * The number of cells in the mask.
     */
    int getStencilLevels();

    /**
     * Tells apart the templates of one class, for the thumbnail cache.
     */
    String getStyleKey();
}
