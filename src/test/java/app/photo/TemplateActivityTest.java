/*
 * The template picker is run on a fixed landscape screen so that each pager page holds one row of
 * six tiles. The tests check the page counts, the thumbnail size, and which editor each tile
 * starts with which extras. page() finds a pager page by the identity of its first item, and tap()
 * clicks a tile and checks the intent it started.
 */
package app.photo;

import static com.velsavex.squarevideo.MediaStoreHost.views;
import static com.velsavex.squarevideo.MediaStoreHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;
import com.velsavex.videolib.CollageDEditorActivity;
import com.velsavex.videolib.CollageFEditorActivity;
import com.velsavex.videolib.CollageSEditorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.blend.item.BlendItem;
import app.selector.storage.AppStorage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class TemplateActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /** The page of pager whose first tile is first. */
    private static GridView page(View pager, BlendItem first) {
        // Items are compared with ==, so the argument must be the same object the activity's item
        // lists hold. Only pages that the pager has already built can be found.
        return (GridView) views(pager, v -> v instanceof GridView && ((GridView) v).getItemAtPosition(0) == first).get(0);
    }

    /** Taps the tile, checks the editor it starts and gives its intent. */
    private static Intent tap(TemplateActivity activity, GridView page, int position, Class<?> editor, int order, int index) {
        // The position is passed as both the position and the row id.
        page.performItemClick(page.getChildAt(position), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // new String[order] is an array of order nulls, so this checks that the editor receives
        // one empty slot per region of the template, for example 5 for grid tile 3.
        assertArrayEquals(new String[order], intent.getStringArrayExtra("INTENT_PATHS"));
        String out = intent.getStringExtra("INTENT_OUT_PATH");
        assertEquals(AppStorage.getInstance().getOutputDir(), new File(out).getParentFile());
        assertTrue(out.endsWith(".jpg"));
        // The default of -1 makes a missing template index fail this check.
        assertEquals(index, intent.getIntExtra("INTENT_TEMPLATE_INDEX", -1));
        return intent;
    }

    @Test
    public void pagesOfThumbnailsOpenTheTemplatesEditor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TemplateActivity activity = Robolectric.buildActivity(com.velsavex.videolib.TemplateActivity.class).setup().get();
        // The per-page count is known only after layout, so the test waits until it is positive.
        waitFor(() -> activity.getItemsPerPage() > 0);
        ViewPager grid = activity.findViewById(R.id.layout_grid_vp);
        ViewPager classic = activity.findViewById(R.id.layout_classic_vp);
        // one row of six tiles a page: 6 grid templates, and the blank tile and 17 classic ones
        assertEquals(6, activity.getItemsPerPage());
        assertEquals(1, grid.getAdapter().getCount());
        // 18 classic tiles at 6 per page make 3 pages.
        assertEquals(3, classic.getAdapter().getCount());

        GridView gridPage = page(grid, activity.getGridItems().get(0));
        assertEquals(6, gridPage.getChildCount());
        ImageView tile = gridPage.getChildAt(0).findViewById(R.id.item_template_iv);
        waitFor(() -> tile.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) tile.getDrawable()).getBitmap() != null);
        // The thumbnail bitmap is made at the tile view's own width.
        assertEquals(tile.getWidth(), ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth());
        tap(activity, gridPage, 3, CollageDEditorActivity.class, 5, 1);
        tap(activity, page(classic, activity.getClassicItems().get(0)), 0, CollageFEditorActivity.class, 0, 0);

        // Classic item 12 is the first tile of page 2 (items 0-5 are on page 0 and 6-11 on page
        // 1), so the pager is moved there to have that page built before it is looked up.
        classic.setCurrentItem(2);
        waitFor(() -> true);
        Intent editor = tap(activity, page(classic, activity.getClassicItems().get(12)), 1, CollageSEditorActivity.class, 7, 1);
        // A result carrying INTENT_DONE_TO_FINISH makes the template activity finish as well.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("INTENT_DONE_TO_FINISH", true));
        assertTrue(activity.isFinishing());
    }
}
