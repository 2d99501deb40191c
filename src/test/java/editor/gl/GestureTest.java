/*
 * Exercises BasicEditorGLSV's touch handling and NoOpFilter's fit and snap rules without an
 * activity. The first case feeds hand-built MotionEvents straight to onTouchEvent and reads back
 * the sticker's pan, zoom and the selection GlHost saw. The second sizes pages against a 1000 x
 * 2000 view and applies gestures through applyState.
 */
package editor.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.filter.gl.NoOpFilter;
import com.velsavex.squarevideo.AppSingletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    private static MotionEvent event(int action, float... xy) {
        // Each x, y pair becomes a pointer with ids 0, 1 and so on; both event times are the same
        // instant.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesPickThePageUnderTheFingerThenPanAndZoomIt() throws Exception {
        GlHost host = new GlHost();
        BasicEditorGLSV view = new BasicEditorGLSV(RuntimeEnvironment.getApplication(), host, new StringBuilder());
        view.onSurfaceChanged(null, 1000, 2000);
        NoOpFilter sticker = new NoOpFilter();
        sticker.setContentWidth(200);
        sticker.setContentHeight(100);
        view.addOverlay(sticker, false);
        GlHost.drain(view);
        view.deselect();

        // The sticker sits in the middle, 200 x 100.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 560, 1020));
        // In the 1000 x 2000 view the sticker spans x 400 to 600 and y 950 to 1050, so the down at
        // 560, 1020 hits it, and the move of 100, 50 becomes its pan.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 660, 1070));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 660, 1070));
        assertEquals(100f, sticker.getPanX(), 0);
        assertEquals(50f, sticker.getPanY(), 0);
        // It is hit where it now lies, beyond where it was.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 680, 1090));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 680, 1090));
        // 680, 1090 lies inside the moved bounds (x 500 to 700, y 1000 to 1100) but past the old
        // right edge at 600.
        assertSame(sticker, view.getSelectedOverlay());

        // Two fingers: spreading them from 100 to 200 px apart doubles the zoom.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 550, 1000));
        // The shifted index 1 marks this as the second finger's down.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 550, 1000, 650, 1000));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 500, 1000, 700, 1000));
        assertEquals(2f, sticker.getZoom(), 1e-4);
        // Both finger pairs centre on 600, 1000, so the zoom leaves the pan where the drag put it.
        assertEquals(100f, sticker.getPanX(), 0);

        // A touch away from every item selects nothing.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 20));
        assertNull(view.getSelectedOverlay());
        // Only two changes are reported: the first hit on the sticker and the miss. Nothing before
        // the first touch is reported, and the repeated hit adds nothing.
        assertEquals(Arrays.asList(sticker, null), host.changed);
    }

    /**
     * A 400 x 400 page in a 1000 x 2000 view.
     */
    private static NoOpFilter fitted(int mode) {
        NoOpFilter page = new NoOpFilter();
        page.setFitMode(mode);
        page.setContentWidth(400);
        page.setContentHeight(400);
        // The page is fitted to a view twice as tall as it is wide.
        page.resizeView(1000, 2000);
        return page;
    }

    @Test
    public void fitModesSizeTheContentToTheView() {
        NoOpFilter cover = fitted(1);
        assertEquals(2f, cover.getScaleX(), 0);
        assertEquals(1f, cover.getScaleY(), 0);

        // The two modes differ by that factor of 2: mode 1 gives scales 2 and 1, mode 0 gives 1
        // and 0.5.
        NoOpFilter contain = fitted(0);
        assertEquals(1f, contain.getScaleX(), 0);
        assertEquals(0.5f, contain.getScaleY(), 0);
        // Dragged near the left border, the edge snaps onto it.
        contain.applyState(new editor.gl.gesture.GestureSource.ScrollEvent(-15, 0, 1, 0, 0, 0), 1, 1);
        assertEquals(0f, contain.getPanX(), 0);
        // Pushed almost out of the view, the move is refused.
        contain.applyState(new editor.gl.gesture.GestureSource.ScrollEvent(1400, 0, 1, 0, 0, 0), 1, 1);
        assertEquals(0f, contain.getPanX(), 0);
        // Pinched to within 30 px of the view's width, the size snaps onto it.
        contain.applyState(new editor.gl.gesture.GestureSource.ScrollEvent(0, 0, 1.02f, 0, 0, 0), 2, 2);
        // A zoom of 1.02 on the 1000 px width is 20 px off, inside the 30 px snap, so the zoom
        // returns to 1.
        assertEquals(1f, contain.getZoom(), 0);

        // Stretched and turned half round, a 400 x 200 page keeps its size, unmirrored.
        NoOpFilter turned = fitted(2);
        turned.setSourceWidth(400);
        turned.setSourceHeight(200);
        // Two quarter turns make a half turn, so width and height end up as they began.
        turned.rotateQuarter();
        turned.rotateQuarter();
        assertEquals(400f, turned.getContentWidth(), 0.01f);
        assertEquals(0.1f, turned.getScaleY(), 1e-4);
    }
}
