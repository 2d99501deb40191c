/*
 * Models one edge of a split layout, either draggable or fixed. Touches are tested with hitTest,
 * and drags then go to moveTo, which bounds the edge by its neighbouring parallel handles.
 */
package app.split.layout;

/**
 * A straight edge of a split layout at a normalized position: a horizontal handle (y, counted
 * upward) or a vertical one (x). It spans from lowerLimit to upperLimit on the other axis. links
 * are the parallel handles beyond it, inverseLinks those before it; a handle without either is on
 * the frame and stays put.
 */
class Handle {
    /**
     * How far from the line a touch still takes it.
     */
    private static final float TOUCH_RANGE = 0.04f;
    /**
     * The narrowest a cell may get.
     */
    private static final float MIN_GAP = 0.1f;

    float position;
    Handle lowerLimit;
    Handle upperLimit;
    Handle[] links = new Handle[0];
    Handle[] inverseLinks = new Handle[0];
    private final boolean horizontal;
    private float borderWidth = 0.01f;

    Handle(float position, boolean horizontal) {
        this.position = position;
        this.horizontal = horizontal;
    }

    float getBorderWidth() {
        return borderWidth;
    }

    void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    private boolean isMovable() {
        // A frame edge lacks handles on one side, so both link lists must be non-empty before the
        // edge moves or takes touches.
        return links.length > 0 && inverseLinks.length > 0;
    }

    /**
     * Whether the point (normalized, y upward) lies on this inner edge.
     */
    boolean hitTest(float x, float y) {
        if (!isMovable()) {
            return false;
        }
        float along = horizontal ? x : y;
        float across = horizontal ? y : x;
        // Movable handles need both limits set, because their positions bound the span along the
        // edge.
        return Math.abs(across - position) <= TOUCH_RANGE
                && along >= lowerLimit.position && along <= upperLimit.position;
    }

    /**
     * Moves to y (horizontal) or x (vertical), keeping every cell on either side at least
     * MIN_GAP wide.
     */
    void moveTo(float x, float y) {
        if (!isMovable()) {
            return;
        }
        float target = horizontal ? y : x;
        float low = 0f;
        float high = 1f;
        for (Handle h : inverseLinks) {
            low = Math.max(low, h.position);
        }
        for (Handle h : links) {
            high = Math.min(high, h.position);
        }
        // e.g. with an inverse link at 0 and links at 0.6 and 1, the range is 0.1 to 0.5, so a
        // drag to 0.55 stops at 0.5. When the neighbours are less than 2 * MIN_GAP apart, the
        // result is low + MIN_GAP.
        position = Math.max(low + MIN_GAP, Math.min(high - MIN_GAP, target));
    }
}
