/*
 * Tests of AbstractCurve drawing under Robolectric's native graphics, using a two-cell template
 * whose polylines are given in unit coordinates. One test draws into an ALPHA_8 mask, where each
 * cell's alpha is its one-based index, the border stays zero, and a highlight writes its own
 * values. The other checks the 120-pixel thumbnail's shades and that building it keeps the
 * template's own size.
 */
package app.curve.impl;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import com.velsavex.squarevideo.AppSingletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbstractCurveTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /**
     * A classic template of two cells side by side.
     */
    public static class TwoCells extends AbstractCurve {
        @Override
        public void setDimensions(int width, int height) {
            // The paths are rebuilt on every size change, after the base class has taken the new
            // size.
            super.setDimensions(width, height);
            // The left cell spans x from 0 to 0.5 and the right one from 0.5 to 1, both at full
            // height.
            paths = new Path[]{
                    createPolyline(new float[]{0, .5f, .5f, 0}, new float[]{0, 0, 1, 1}),
                    createPolyline(new float[]{.5f, 1, 1, .5f}, new float[]{0, 0, 1, 1})};
        }
    }

    @Test
    public void maskHoldsEachCellsIndexAndTheHighlight() {
        TwoCells curve = new TwoCells();
        curve.setDimensions(100, 50);
        curve.setBorderWidth(0.1f);
        Bitmap mask = Bitmap.createBitmap(100, 50, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        curve.draw(canvas);
        assertEquals(2, curve.getStencilLevels());
        assertEquals(1, Color.alpha(mask.getPixel(20, 25)));
        assertEquals(2, Color.alpha(mask.getPixel(80, 25)));
        // The border (10 px wide) between the cells is outside both.
        assertEquals(0, Color.alpha(mask.getPixel(50, 25)));
        // Highlighting cell 1 raises the mask at the frame's right edge to 10, but the cell's
        // interior keeps its index 2.
        curve.drawHighlight(canvas, 1, 4);
        assertEquals(10, Color.alpha(mask.getPixel(99, 25)));
        assertEquals(2, Color.alpha(mask.getPixel(80, 25)));
        // The normalized bounds of cell 1 match its polyline in unit coordinates.
        assertEquals(new RectF(0.5f, 0f, 1f, 1f), curve.getNormalizedBounds(1));
    }

    @Test
    public void thumbnailShowsDarkCellsInAWhiteFrame() {
        TwoCells curve = new TwoCells();
        curve.setDimensions(1000, 500);
        // The thumbnail is 120 by 120 whatever the template's 1000 by 500 size.
        Bitmap thumb = curve.getThumbnail();
        assertEquals(120, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
        // Inside the left cell the pixel is dark, near 0x31, while the border between the cells
        // and the outer frame are white, each within a tolerance of 8.
        assertEquals(0x31, Color.red(thumb.getPixel(30, 60)), 8);
        assertEquals(0xFF, Color.red(thumb.getPixel(60, 60)), 8);
        assertEquals(0xFF, Color.red(thumb.getPixel(1, 60)), 8);
        // The template keeps its own size for the mask.
        assertEquals(new RectF(500, 0, 1000, 500), curve.getPathBounds(1));
    }
}
