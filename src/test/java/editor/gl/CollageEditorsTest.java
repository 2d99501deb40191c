/*
 * Runs the three collage editors inside Robolectric through EditorHost. Each case opens an editor
 * with its start extras and drives it with taps on the GL view and on the item strip. The outcome
 * is read from the view's cells, the intents the editor starts, and the toasts and dialogs it
 * shows. The picker and tilt editor never actually run: their results are fed back with
 * receiveResult, as the editor would receive them.
 */
package editor.gl;

import static editor.gl.EditorHost.SIZE;
import static editor.gl.EditorHost.click;
import static editor.gl.EditorHost.open;
import static editor.gl.EditorHost.photo;
import static editor.gl.EditorHost.settle;
import static editor.gl.EditorHost.strip;
import static editor.gl.EditorHost.surface;
import static editor.gl.EditorHost.tapItem;
import static editor.gl.EditorHost.touch;
import static editor.gl.EditorHost.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;
import com.velsavex.videolib.CollageDEditorActivity;
import com.velsavex.videolib.CollageFEditorActivity;
import com.velsavex.videolib.CollageSEditorActivity;
import com.velsavex.videolib.MultiPhotoSelectorActivity;
import com.velsavex.videolib.PhotoCropActivity;
import com.velsavex.videolib.TiltEditorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.blend.source.FPhotoOverlay;
import app.blend.source.PhotoOverlay;
import app.blend.source.TappableOverlay;
import app.blend.source.ZoomablePageView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorsTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each cell's label, in cell order; the cases compare these with photo paths to see which
     * picture sits in which cell.
     */
    private static String[] labels(Activity activity) {
        List<ZoomablePageView> cells = view(activity).getOverlays();
        String[] labels = new String[cells.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = cells.get(i).getLabel();
        }
        return labels;
    }

    /** The picker the editor asks for its photos, answered with paths. */
    private static Intent pick(Activity activity, String... paths) throws Exception {
        // Consumes the next plainly started activity, which must be the multi-photo picker in
        // multiple-pick mode; any other intent there fails the class check.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("ACTION_MULTIPLE_PICK", picker.getAction());
        // The paths come back in the order given, and surface() then lets the editor load and draw
        // them before the caller looks.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("INTENT_PATHS", paths));
        surface(activity);
        return picker;
    }

    @Test
    public void gridCollageFillsACellAPhotoSwapsThemAndEditsOne() throws Exception {
        String a = photo(folder.getRoot(), "a.jpg");
        String b = photo(folder.getRoot(), "b.jpg");
        CollageDEditorActivity activity = open(CollageDEditorActivity.class, new Intent()
                .putExtra("INTENT_PATHS", new String[]{a, b}).putExtra("INTENT_OUT_PATH", folder.getRoot() + "/c.jpg"));
        CollageGLSV view = (CollageGLSV) view(activity);
        // Paths given at start fill the cells without starting the picker.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertArrayEquals(new String[]{a, b}, labels(activity));
        assertTrue(view.getOverlays().get(0) instanceof PhotoOverlay);
        // Two cells give two stencil levels.
        assertEquals(2, view.stencilLevels);

        // the left cell's menu: swap, then the right cell
        touch(activity, SIZE / 4f, SIZE / 2f);
        // Position 4 of the cell menu enters swap mode, as the toast shows; the next cell touched
        // is the one swapped with.
        tapItem(activity, 4);
        assertEquals(activity.getString(R.string.str_select_to_swap), ShadowToast.getTextOfLatestToast());
        touch(activity, SIZE * 3 / 4f, SIZE / 2f);
        assertArrayEquals(new String[]{b, a}, labels(activity));

        // the moved cell, still selected: an effect; back closes the effects for its menu again
        tapItem(activity, 0);
        // Position 0 opens the effects, and position 1 there applies Grey to the moved cell, now
        // at index 1.
        tapItem(activity, 1);
        assertEquals("Grey", ((TappableOverlay) view.getOverlays().get(1)).getBlendItem().getName());
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        // Seven is the count of the cell menu, the same strip where position 4 was swap.
        assertEquals(7, strip(activity).getCount());

        // the tilt editor, whose picture comes back to the cell
        tapItem(activity, 6);
        ShadowActivity.IntentForResult tilt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TiltEditorActivity.class.getName(), tilt.intent.getComponent().getClassName());
        // Only photo a, the selected cell's picture, is sent, under the editor's tilt request
        // code.
        assertEquals(1006, tilt.requestCode);
        assertArrayEquals(new String[]{a}, tilt.intent.getStringArrayExtra("INTENT_PATHS"));
        String edited = tilt.intent.getStringExtra("INTENT_OUT_PATH");
        // The output name follows the cell index: a now sits in cell 1, hence .1.jpg in the cache
        // directory.
        assertEquals(new File(activity.getCacheDir(), ".1.jpg").getPath(), edited);
        shadowOf(activity).receiveResult(tilt.intent, Activity.RESULT_OK, new Intent().putExtra("INTENT_OUT_PATH", edited));
        // The result replaces only cell 1's picture; cell 0 keeps b.
        assertArrayEquals(new String[]{b, edited}, labels(activity));

        activity.onBackPressed();
        // With the cells changed, back raises a dialog instead of leaving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void classicCollageFromATemplateAsksForItsPhotosAndItsBackgroundFromTheCrop() throws Exception {
        // Three null paths give template 1 three empty cells.
        CollageSEditorActivity activity = open(CollageSEditorActivity.class, new Intent()
                .putExtra("INTENT_PATHS", new String[3]).putExtra("INTENT_TEMPLATE_INDEX", 1)
                .putExtra("INTENT_OUT_PATH", folder.getRoot() + "/c.jpg"));
        // an empty cell's menu: its colour, which stays its own when another cell is tapped while
        // the menu slides out
        touch(activity, SIZE / 2f, SIZE / 6f);
        assertEquals(3, strip(activity).getCount());
        TappableOverlay top = (TappableOverlay) ((CollageGLSV) view(activity)).getSelectedOverlay();
        // Item 0 is clicked without settle, so the next touch arrives while the strip is still
        // changing. tapItem(3) must then still colour the top cell, not the newly selected middle
        // one.
        strip(activity).performItemClick(null, 0, 0);
        touch(activity, SIZE / 2f, SIZE / 2f);
        TappableOverlay middle = (TappableOverlay) ((CollageGLSV) view(activity)).getSelectedOverlay();
        tapItem(activity, 3);
        assertEquals(0xFFF44336, top.getColor());
        assertNotEquals(0xFFF44336, middle.getColor());

        String[] photos = {photo(folder.getRoot(), "a.jpg"), photo(folder.getRoot(), "b.jpg"), photo(folder.getRoot(), "c.jpg")};
        Intent picker = pick(activity, photos);
        // The picker's maximum is the template's cell count.
        assertEquals(3, picker.getIntExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 0));
        assertArrayEquals(photos, labels(activity));
        CollageGLSV view = (CollageGLSV) view(activity);
        // the second classic template of three photos: rows
        assertEquals(3, view.stencilLevels);
        assertEquals("_4", view.collageRenderer.getStyleKey());

        // the background: blur, whose list begins with the gallery, which asks the crop
        click(activity, R.id.btn_menu);
        tapItem(activity, 0);
        assertEquals(5, strip(activity).getCount());
        tapItem(activity, 0);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // 1005 is the crop request, distinct from the tilt editor's 1006.
        assertEquals(1005, crop.requestCode);
    }

    @Test
    public void freeCollageStartsEmptyAndTakesThePickedPhotosAsCells() throws Exception {
        // An empty path array makes the free collage start the picker, which pick() answers with
        // two paths.
        CollageFEditorActivity activity = open(CollageFEditorActivity.class, new Intent()
                .putExtra("INTENT_PATHS", new String[0]).putExtra("INTENT_OUT_PATH", folder.getRoot() + "/c.jpg"));
        String a = photo(folder.getRoot(), "a.jpg");
        String b = photo(folder.getRoot(), "b.jpg");
        pick(activity, a, b);
        assertArrayEquals(new String[]{a, b}, labels(activity));
        // Free collage cells are FPhotoOverlay, unlike the grid collage's PhotoOverlay.
        assertTrue(view(activity).getOverlays().get(1) instanceof FPhotoOverlay);
        assertEquals(2, ((CollageGLSV) view(activity)).stencilLevels);
    }
}
