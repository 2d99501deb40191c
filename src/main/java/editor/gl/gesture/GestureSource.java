/*
 * The gesture keeps its baseline in fields. begin records the finger centre, the two-finger span
 * and angle, and the target's pan, zoom and rotation whenever the set of fingers changes, and each
 * move is measured against that baseline. The target picked on the down stays for the whole
 * gesture and is cleared on up or cancel. TouchPoint and ScrollEvent are immutable carriers passed
 * to the selector and to the target.
 */
package editor.gl.gesture;

import android.view.MotionEvent;

import app.blend.source.ZoomablePageView;

/**
 * Turns the touches of a GL view into gestures on the item under the finger. The down picks the
 * item through the selector; one finger then pans it (mode 1) and two fingers zoom and turn it
 * (mode 2). Each move carries absolute values: the pan, zoom and rotation the item had at the
 * press, plus everything the fingers did since.
 */
public class GestureSource {

    /**
     * May return null; every move is then ignored until the next down picks again.
     */
    public interface SourceSelector<T> {
        T selectOverlay(TouchPoint point);
    }

    /**
     * View pixels, origin at the top left.
     */
    public static class TouchPoint {
        private final float x;
        private final float y;

        public TouchPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * x and y are the new pan in centre-origin pixels, scale the new zoom, rotation the new angle
     * in radians, and the deltas the pixels moved since the press.
     */
    public static class ScrollEvent {
        private final float x;
        private final float y;
        private final float scale;
        private final float rotation;
        private final float deltaX;
        private final float deltaY;

        public ScrollEvent(float x, float y, float scale, float rotation, float deltaX, float deltaY) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.rotation = rotation;
            this.deltaX = deltaX;
            this.deltaY = deltaY;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * Both axes return the same value because the zoom is uniform.
         */
        public float getScaleX() {
            return scale;
        }

        public float getScaleY() {
            return scale;
        }

        public float getRotation() {
            return rotation;
        }

        public float getDeltaX() {
            return deltaX;
        }

        public float getDeltaY() {
            return deltaY;
        }
    }

    private final SourceSelector<? extends ZoomablePageView> selector;
    private ZoomablePageView target;
    private float startX;
    private float startY;
    /**
     * 0 when fewer than two fingers stay down; the move then uses a ratio of 1 rather than
     * dividing by it.
     */
    private float startSpan;
    private float startAngle;
    private float startPanX;
    private float startPanY;
    private float startZoom;
    private float startRotation;

    public GestureSource(SourceSelector<? extends ZoomablePageView> selector) {
        this.selector = selector;
    }

    /**
     * Returns true when the event moved the item, so the view has to be drawn again.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target = selector.selectOverlay(new TouchPoint(event.getX(), event.getY()));
                // -1 skips no pointer, so the baseline is taken from the fresh target at the
                // finger's position.
                begin(event, -1);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger rebases the gesture on the centre of all fingers, so the item does
                // not jump when the centre shifts to the midpoint.
                begin(event, -1);
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture goes on with the fingers that stay down.
                begin(event, event.getActionIndex());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (target == null) {
                    return false;
                }
                float[] p = centre(event, -1);
                ScrollEvent scroll;
                int mode;
                if (event.getPointerCount() > 1) {
                    // Example: a start span of 100 px, a current span of 150 px and a start zoom
                    // of 2 give a zoom of 3. The pan stays at its start value; the centre's motion
                    // shows only in the deltas.
                    float ratio = startSpan > 0 ? span(event) / startSpan : 1f;
                    scroll = new ScrollEvent(startPanX, startPanY, startZoom * ratio,
                            startRotation + angle(event) - startAngle, p[0] - startX, p[1] - startY);
                    mode = 2;
                } else {
                    // Example: a start pan of (10, 0) and a finger moving from (100, 100) to (130,
                    // 90) give a pan of (40, -10) and deltas of (30, -10).
                    scroll = new ScrollEvent(startPanX + p[0] - startX, startPanY + p[1] - startY,
                            startZoom, startRotation, p[0] - startX, p[1] - startY);
                    mode = 1;
                }
                // The same mode value goes to both of applyState's int arguments.
                target.applyState(scroll, mode, mode);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With the target cleared, a move that arrives without a new down returns false.
                target = null;
                return false;
            default:
                return false;
        }
    }

    private void begin(MotionEvent event, int skip) {
        float[] p = centre(event, skip);
        startX = p[0];
        startY = p[1];
        // A skipped pointer is one that is lifting, so it does not count toward the two fingers
        // needed for a span and an angle.
        int remaining = event.getPointerCount() - (skip >= 0 ? 1 : 0);
        startSpan = remaining > 1 ? span(event) : 0;
        startAngle = remaining > 1 ? angle(event) : 0;
        // With no target, the previous start values stay, but moves return early in that case.
        if (target != null) {
            startPanX = target.getPanX();
            startPanY = target.getPanY();
            startZoom = target.getZoom();
            startRotation = target.getRotation();
        }
    }

    private static float[] centre(MotionEvent event, int skip) {
        float x = 0;
        float y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        // n is at least 1: a skip happens only on POINTER_UP, which always has two or more
        // pointers.
        return new float[]{x / n, y / n};
    }

    private static float span(MotionEvent event) {
        // The pixel distance between pointers 0 and 1; it is only called when at least two
        // pointers are down.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // In radians within (-π, π]. The view's y grows downward, so a growing angle is a
        // clockwise turn on screen.
        return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }
}
