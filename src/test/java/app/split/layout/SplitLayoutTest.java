/*
 * Tests check the split-screen layouts' region rectangles, border insets and edge dragging. A
 * region rect stores left and top with its width and height in right and bottom, in unit
 * coordinates that count upward, while regionAt and containsPoint take touch coordinates that
 * count downward. Dragging works through applyState after resizeView has set the pixel size that
 * scroll distances are divided by.
 */
package app.split.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.velsavex.squarevideo.AppSingletons;

import editor.gl.gesture.GestureSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplitLayoutTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    @Test
    public void everyLayoutTilesTheViewAndFindsEachRegion() {
        SplitLayout[] layouts = {new ThreeRegionLayoutA(), new ThreeRegionLayoutB(), new FiveRegionLayoutA(),
                new FiveRegionLayoutB(), new FiveRegionLayoutC(), new FiveRegionLayoutD(), new DefaultSplitLayout()};
        // The expected region count for each layout, by index.
        int[] counts = {3, 3, 5, 5, 5, 5, 1};
        for (int l = 0; l < layouts.length; l++) {
            SplitLayout layout = layouts[l];
            String name = layout.getClass().getSimpleName();
            assertEquals(name, counts[l], layout.getOrder());
            float area = 0;
            for (int i = 0; i < layout.getOrder(); i++) {
                RectF r = layout.regionRectRaw(i);
                // Because right and bottom hold width and height, left+right and top+bottom are
                // the far edges. The 1.0001 limit allows for float rounding.
                assertTrue(name + " " + i, r.left >= 0 && r.top >= 0 && r.left + r.right <= 1.0001f && r.top + r.bottom <= 1.0001f);
                area += r.right * r.bottom;
                // Positions count upward, touches downward.
                float x = r.left + r.right / 2;
                // For region 2 of ThreeRegionLayoutA (x 0..0.5, y 0.5..1) the centre is (0.25,
                // 0.75), which is passed to regionAt as touch y 1-0.75=0.25.
                float y = 1 - (r.top + r.bottom / 2);
                assertEquals(name + " " + i, i, layout.regionAt(x, y));
            }
            // Summed areas of 1, together with every centre mapping back to its own index, mean
            // the regions cover the unit square.
            assertEquals(name, 1f, area, 0.002f);
        }
    }

    @Test
    public void bordersInsetTheRegions() {
        SplitLayout layout = new ThreeRegionLayoutA();
        // Region 2 spans x 0..0.5 and y 0.5..1 (counted upward); each edge moves in by 0.01.
        RectF b = layout.getNormalizedBounds(2);
        // The region's raw box is x 0..0.5 and y 0.5..1; insetting every edge by 0.01 gives left
        // 0.01, top 0.51, and width and height 0.5-2*0.01=0.48.
        assertEquals(0.01f, b.left, 1e-5);
        assertEquals(0.51f, b.top, 1e-5);
        assertEquals(0.48f, b.right, 1e-5);
        assertEquals(0.48f, b.bottom, 1e-5);
        layout.setBorderWidth(0f);
        // With a zero border, the bounds equal the raw rect exactly.
        assertEquals(layout.regionRectRaw(2), layout.getNormalizedBounds(2));
        // The thumbnail's thicker border is undone afterwards, back to the width set.
        layout.getThumbnail();
        assertEquals(layout.regionRectRaw(2), layout.getNormalizedBounds(2));
        // A touch exactly on a shared edge belongs to no region.
        assertEquals(-1, layout.regionAt(0.5f, 0.75f));
    }

    @Test
    public void draggingAnInnerEdgeResizesItsRegionsWithinLimits() {
        SplitLayout layout = new ThreeRegionLayoutA();
        // A 1000x1000 size turns scroll pixels into fractions: 100 px is 0.1.
        layout.resizeView(1000, 1000);
        // The outer frame does not move; the divider at x 0.5 does.
        assertFalse(layout.containsPoint(0.01f, 0.25f));
        assertTrue(layout.containsPoint(0.52f, 0.25f));
        // A 100 px move in x shifts the divider from 0.5 to 0.6, which moves region 1's left edge
        // and the right edges of regions 0 and 2 together.
        layout.applyState(new GestureSource.ScrollEvent(0, 0, 1, 0, 100, 0), 1, 1);
        assertEquals(0.6f, layout.regionRectRaw(1).left, 1e-5);
        assertEquals(0.6f, layout.regionRectRaw(0).right, 1e-5);
        assertEquals(0.6f, layout.regionRectRaw(2).right, 1e-5);
        // Moves count from the press, and no region gets narrower than 0.1.
        layout.applyState(new GestureSource.ScrollEvent(0, 0, 1, 0, 900, 0), 1, 1);
        // 0.5+0.9 would be 1.4, so the divider stops at 0.9, leaving region 1 with the minimum
        // width of 0.1.
        assertEquals(0.9f, layout.regionRectRaw(1).left, 1e-5);

        // The lower divider only spans the left half.
        assertFalse(layout.containsPoint(0.95f, 0.5f));
        assertTrue(layout.containsPoint(0.25f, 0.5f));
        // A 100 px move down the screen is -0.1 in upward coordinates, so the lower divider goes
        // from 0.5 to 0.4. That is the top of region 2 and the height of region 0.
        layout.applyState(new GestureSource.ScrollEvent(0, 0, 1, 0, 0, 100), 1, 1);
        assertEquals(0.4f, layout.regionRectRaw(2).top, 1e-5);
        assertEquals(0.4f, layout.regionRectRaw(0).bottom, 1e-5);
    }
}
