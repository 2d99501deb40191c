/*
 * Checks CollageGLSV's hit testing and swapping without an activity. A view holding two photo
 * overlays gets a 200 x 100 surface and a two-cell layout. Touch points are then picked directly,
 * while GlHost records each selection change.
 */
package editor.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import app.curve.impl.AbstractCurveTest;
import app.blend.source.ZoomablePageView;
import com.velsavex.squarevideo.AppSingletons;
import editor.gl.gesture.GestureSource.TouchPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageGLSVTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    @Test
    public void touchSelectsTheCellUnderItAndSwapMovesTheSelection() throws Exception {
        GlHost host = new GlHost();
        CollageGLSV view = new CollageGLSV(RuntimeEnvironment.getApplication(), host, new StringBuilder());
        view.addOverlays("/sdcard/a.jpg", "/sdcard/b.jpg");
        ZoomablePageView a = view.getOverlays().get(0);
        ZoomablePageView b = view.getOverlays().get(1);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 200, 100);
        view.setCollage(new AbstractCurveTest.TwoCells(), true);
        // Draining applies the layout queued on the GL thread before any pick.
        GlHost.drain(view);

        assertSame(a, view.pickOverlay(new TouchPoint(40, 50)));
        assertSame(b, view.pickOverlay(new TouchPoint(160, 50)));
        assertEquals(java.util.Arrays.asList(a, b), host.changed);
        // The selected cell, b's, is the right half: x 100 to 200 of the 200 x 100 surface.
        assertEquals(new RectF(100, 0, 200, 100), view.getViewPort());
        // The same cell again is no change.
        view.pickOverlay(new TouchPoint(170, 20));
        assertEquals(2, host.changed.size());

        view.swapOverlays(1, 0);
        assertEquals(java.util.Arrays.asList(b, a), view.getOverlays());
        // The selection follows the overlay, not its position.
        assertSame(b, view.getSelectedOverlay());
        // The left cell now shows b.
        view.pickOverlay(new TouchPoint(160, 50));
        assertSame(a, view.getSelectedOverlay());
        GlHost.drain(view);
    }
}
