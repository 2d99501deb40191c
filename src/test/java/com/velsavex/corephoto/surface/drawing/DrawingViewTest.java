/*
 * The test checks DrawingView's brush stamping on real pixels, which NATIVE graphics mode
 * provides. It sets a 10x10 solid red stamp as the brush, finishes one gesture near the corner,
 * and then checks that a new press far away stamps under the finger while a short move adds no
 * second stamp.
 */
package com.velsavex.corephoto.surface.drawing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {

    private static void touch(DrawingView view, int action, float x, float y) {
        // The down and event times are both 0 and the meta state is 0; the events are never
        // recycled.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aNewTouchStampsWhereItIsAndTheNextStampWaitsForTheSpacing() {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication());
        // The view is given a 400x400 size before init, enough room for touches at 300 and 315.
        view.layout(0, 0, 400, 400);
        view.init();
        Bitmap stamp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(Color.RED);
        view.setBrush(Color.RED, 5, stamp, 2);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        // Far from the last gesture: a stamp where the finger lands, none beside it on a short move.
        touch(view, MotionEvent.ACTION_DOWN, 300, 300);
        touch(view, MotionEvent.ACTION_MOVE, 310, 310);
        // Pixel (305, 305) lies within the red stamp placed for the press at (300, 300).
        assertEquals(Color.RED, view.getBitmap().getPixel(305, 305));
        // 0 is fully transparent, the bitmap's untouched value, so no stamp was drawn for the 10
        // px move.
        assertEquals(0, view.getBitmap().getPixel(315, 315));
    }
}
