/*
 * Turns the corner arrays of each cell into one path per cell every time the template is sized.
 * The order is the cell count, fixed from pointsX.length at construction. For each cell i,
 * pointsX[i] and pointsY[i] must have the same length.
 */
package app.curve.impl;

/**
 * A template whose cells are polygons, their corners given as fractions of the width and height
 * (y runs down).
 */
public class PolygonCurve extends AbstractCurve {
    private final float[][] pointsX;
    private final float[][] pointsY;

    public PolygonCurve(float[][] pointsX, float[][] pointsY) {
        this.pointsX = pointsX;
        this.pointsY = pointsY;
        setOrder(pointsX.length);
    }

    @Override
    public synchronized void setDimensions(int width, int height) {
        super.setDimensions(width, height);
        // A new array replaces the old one on every resize, so the paths always follow the last
        // size given.
        paths = new android.graphics.Path[pointsX.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = createPolyline(pointsX[i], pointsY[i]);
        }
    }
}
