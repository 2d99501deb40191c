/*
 * Drives a ShapeGLSV under Robolectric with a GlHost, calling its surface callbacks by hand with
 * null GL objects. The first test gives setOperation items of several kinds and runs the queued GL
 * work with GlHost.drain. It then checks that each item lands in its own field: an asset image and
 * later a blur item as background, a ShapeImage as shape, and a TextureOperation as effect. The
 * second test passes a null item with a number and reads the split straight off the primary
 * overlay.
 */
package editor.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import app.blend.effect.BlenderCurve1;
import app.blend.item.BlendItem;
import app.blend.item.TextureOperation;
import app.blend.item.asset.AssetBlendItem;
import app.blend.item.blur.BlurBackgroundItem;
import app.filter.shape.ShapeImage;
import com.velsavex.squarevideo.AppSingletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ShapeGLSVTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /**
     * Its members return empty or default values, since only its type as a TextureOperation
     * decides which slot it takes.
     */
    private static class Sepia implements TextureOperation {
        public boolean isHidden() { return false; }
        public String getName() { return null; }
        public String getDescription() { return null; }
        public Bitmap getThumbnail() { return null; }
        public String getThumbnailPath() { return null; }
        public String[] getTexturePaths() { return new String[0]; }
        public int getSortOrder() { return 0; }
        public String getShaderCode() { return null; }
    }

    @Test
    public void eachItemGoesToTheSlotOfItsKind() throws Exception {
        GlHost host = new GlHost();
        ShapeGLSV view = new ShapeGLSV(RuntimeEnvironment.getApplication(), host, new StringBuilder());
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 300, 300);

        BlendItem pattern = new AssetBlendItem("textures/blurbg/1.jpg");
        BlendItem shape = new ShapeImage("basic/", 1, 3, false);
        BlendItem effect = new Sepia();
        view.setOperation(pattern);
        view.setOperation(shape);
        view.setOperation(effect);
        view.setOperation(new BlenderCurve1());
        // The fields are read only after the queue is drained, because setOperation finishes its
        // work from the GL thread.
        GlHost.drain(view);
        assertSame(pattern, view.backgroundOperation);
        assertSame(shape, view.shapeOperation);
        assertSame(effect, view.effectOperation);

        BlendItem blur = new BlurBackgroundItem(2);
        view.setOperation(blur);
        GlHost.drain(view);
        assertSame(blur, view.backgroundOperation);
        // Each call reports its start at once and its end from the GL thread.
        assertEquals(5, java.util.Collections.frequency(host.calls, "finish"));
        // There are five setOperation calls in all, four before the first drain and one after, so
        // five of each.
        assertEquals(5, java.util.Collections.frequency(host.calls, "cancel"));
    }

    @Test
    public void withoutAnItemTheValuePicksBlurOrAShape() {
        ShapeGLSV view = new ShapeGLSV(RuntimeEnvironment.getApplication(), new GlHost(), new StringBuilder());
        view.onSurfaceCreated(null, null);
        // Nothing is drained here, so the split is read right after each call, and a null item
        // leaves backgroundOperation null.
        view.setOperation(null, -1);
        assertEquals(0.5f, ((app.filter.shape.ShapeRenderer) view.primaryOverlay).getSplit(), 0);
        view.setOperation(null, 2);
        assertEquals(1f, ((app.filter.shape.ShapeRenderer) view.primaryOverlay).getSplit(), 0);
        assertNull(view.backgroundOperation);
    }
}
