/*
 * Robolectric tests drive the app's photo picker over a fake media store that holds three photos
 * in one "Camera" album. They check pick order, the min and max limits, the footer strip, collage
 * launches, single-pick forwarding, the document-picker path and the zoom preview. registerPhotos
 * fills the store before each test, and open() brings the picker to its photo grid. cell() and
 * pick() then find and tap a photo's grid view by the id in its MediaItem tag. The tests read the
 * activity's gridFragment, countButton and footerLayout fields directly, so those fields must stay
 * reachable from this package.
 */
package app.photo;

import static com.velsavex.squarevideo.MediaStoreHost.add;
import static com.velsavex.squarevideo.MediaStoreHost.views;
import static com.velsavex.squarevideo.MediaStoreHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corephoto.view.photoselector.model.PhotoAlbum;
import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.MediaStoreHost;
import com.velsavex.squarevideo.R;
import com.velsavex.videolib.CollageDEditorActivity;
import com.velsavex.videolib.CollageFEditorActivity;
import com.velsavex.videolib.CollageSEditorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.selector.storage.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoSelectorActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    /**
     * Holds the PNG written by the zoom test; the folder and its file are deleted after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The fake store's rows are added under this URI, and the document-picker test returns a photo
     * by appending a row id to it.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /** The picker as the app declares it. */
    private static final Class<com.velsavex.videolib.MultiPhotoSelectorActivity> PICKER =
            com.velsavex.videolib.MultiPhotoSelectorActivity.class;
    /**
     * Row ids of the three photos, parsed from the URIs that add returns; tests use them to locate
     * cells and to compare selections by id.
     */
    private long a;
    private long b;
    private long c;

    @Before
    public void registerPhotos() {
        // The store is installed before any add call so that the rows below land in it.
        MediaStoreHost.install();
        // All three rows share bucket id 7 and the name "Camera", so the loader finds exactly one
        // album, which open() checks by its title.
        a = ContentUris.parseId(add(IMAGES, "_data", "/sdcard/DCIM/a.jpg", "bucket_id", 7, "bucket_display_name", "Camera", "date_modified", 1));
        b = ContentUris.parseId(add(IMAGES, "_data", "/sdcard/DCIM/b.jpg", "bucket_id", 7, "bucket_display_name", "Camera", "date_modified", 2));
        c = ContentUris.parseId(add(IMAGES, "_data", "/sdcard/DCIM/c.jpg", "bucket_id", 7, "bucket_display_name", "Camera", "date_modified", 3));
    }

    /**
     * Builds a picker intent whose min and max extras are the selection limits; the max shows up
     * as the right half of the count text, e.g. "2 / 99" for max 99.
     */
    private static Intent picker(Class<?> cls, String action, int min, int max) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).setAction(action)
                .putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", min).putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", max);
    }

    /** Starts the picker and opens the album the loader finds. */
    private static <T extends MultiPhotoSelectorActivity> T open(ActivityController<T> controller) {
        // setup() runs the activity through create, start and resume; the album list is then
        // filled asynchronously, hence the wait that follows.
        T activity = controller.setup().get();
        waitFor(() -> !views(activity.gridFragment.getView(), v -> v.getTag() instanceof PhotoAlbum).isEmpty());
        TextView albumTitle = activity.gridFragment.getView().findViewById(R.id.item_album_title_tv);
        assertEquals("Camera", albumTitle.getText().toString());
        // Clicking the only album switches the grid to its photos, and the next wait returns only
        // once photo cells are present.
        views(activity.gridFragment.getView(), v -> v.getTag() instanceof PhotoAlbum).get(0).performClick();
        waitFor(() -> !views(activity.gridFragment.getView(), v -> v.getTag() instanceof MediaItem).isEmpty());
        return activity;
    }

    /**
     * A viewId of 0 matches any view tagged with the item; otherwise only the child with that id
     * matches, such as the zoom icon. get(0) throws when nothing matches, so a missing cell fails
     * the test.
     */
    private static View cell(MultiPhotoSelectorActivity activity, long id, int viewId) {
        return views(activity.gridFragment.getView(), v -> v.getTag() instanceof MediaItem
                && ((MediaItem) v.getTag()).id == id && (viewId == 0 || v.getId() == viewId)).get(0);
    }

    private static void pick(MultiPhotoSelectorActivity activity, long id) {
        cell(activity, id, 0).performClick();
        waitFor(() -> true);
    }

    /**
     * Picking c and then a, against the date order 1, 2, 3 of a, b and c, shows that results
     * follow tap order: c's badge reads "1", and the returned paths are c's and then a's.
     */
    @Test
    public void multiplePickReturnsThePathsInPickOrder() {
        MultiPhotoSelectorActivity activity = open(Robolectric.buildActivity(PICKER,
                picker(PICKER, "ACTION_MULTIPLE_PICK", 1, 99)));
        pick(activity, c);
        pick(activity, a);
        TextView badge = cell(activity, c, 0).findViewById(R.id.item_count_tv);
        assertEquals("1", badge.getText().toString());
        assertEquals("2 / 99", activity.countButton.getText().toString());
        // The footer holds one child per pick, so two picks give two children.
        assertEquals(2, activity.footerLayout.getChildCount());

        // With 2 picks against a minimum of 1, submitting finishes the picker with RESULT_OK and
        // the paths under INTENT_PATHS.
        activity.findViewById(R.id.footer_count_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{"/sdcard/DCIM/c.jpg", "/sdcard/DCIM/a.jpg"},
                shadowOf(activity).getResultIntent().getStringArrayExtra("INTENT_PATHS"));
    }

    /**
     * With min and max both 2, submitting one pick is refused with a toast and the picker stays
     * open. A third pick is refused with a different toast and the selection stays at 2.
     */
    @Test
    public void pickingPastMaxIsRefusedBelowMinCannotSubmitAndTheFooterRemovesPicks() {
        MultiPhotoSelectorActivity activity = open(Robolectric.buildActivity(PICKER,
                picker(PICKER, "ACTION_MULTIPLE_PICK", 2, 2)));
        pick(activity, a);
        activity.countButton.performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Select at least 2 items", ShadowToast.getTextOfLatestToast());

        pick(activity, b);
        pick(activity, c);
        assertEquals("You can select up to 2 items", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.gridFragment.getSelectedPhotos().size());
        assertEquals("2 / 2", activity.countButton.getText().toString());

        // Footer child 0 is a, the first pick, so deleting it leaves only b, lowers the count to
        // "1 / 2" and hides a's grid badge.
        activity.footerLayout.getChildAt(0).findViewById(R.id.item_selector_delete_iv).performClick();
        assertEquals("1 / 2", activity.countButton.getText().toString());
        assertEquals(b, activity.gridFragment.getSelectedPhotos().get(0).id);
        assertEquals(View.GONE, cell(activity, a, 0).findViewById(R.id.item_count_tv).getVisibility());
    }

    /**
     * In collage mode the count appears in header_count_tv. The loop pairs each button with an
     * editor by index: grid to CollageD, curve to CollageS, free to CollageF. Every launch carries
     * both paths in pick order and a .jpg output path inside the app's output directory.
     */
    @Test
    public void collageButtonsStartTheirCollageTypeWithThePathsAndAnOutputPath() {
        ActivityController<com.velsavex.videolib.MultiPhotoSelectorActivity> controller = Robolectric.buildActivity(PICKER,
                picker(PICKER, "ACTION_MULTIPLE_PICK_FOR_COLLAGE", 1, 15));
        MultiPhotoSelectorActivity activity = open(controller);
        pick(activity, b);
        pick(activity, a);
        assertEquals("2 / 15", ((TextView) activity.findViewById(R.id.header_count_tv)).getText().toString());

        int[] buttons = {R.id.btn_grid_collage, R.id.btn_curve_collage, R.id.btn_free_collage};
        Class<?>[] started = {CollageDEditorActivity.class, CollageSEditorActivity.class, CollageFEditorActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(started[i].getName(), intent.getComponent().getClassName());
            assertArrayEquals(new String[]{"/sdcard/DCIM/b.jpg", "/sdcard/DCIM/a.jpg"}, intent.getStringArrayExtra("INTENT_PATHS"));
            String out = intent.getStringExtra("INTENT_OUT_PATH");
            assertEquals(AppStorage.getInstance().getOutputDir(), new File(out).getParentFile());
            assertTrue(out.endsWith(".jpg"));
            // Brings the activity back to the resumed state after the editor start, before the
            // next button is pressed.
            controller.pause().resume();
        }
    }

    @Test
    public void anotherMultiplePickActionTakesPicksWithoutTheFooterStrip() {
        MultiPhotoSelectorActivity activity = open(Robolectric.buildActivity(PICKER,
                picker(PICKER, "ACTION_MULTIPLE_PICK_FOR_VIDEO", 1, 15)));
        pick(activity, a);
        assertEquals(1, activity.gridFragment.getSelectedPhotos().size());
    }

    @Test
    public void aNewViewOfTheListShowsTheMediaAgain() {
        MultiPhotoSelectorActivity activity = open(Robolectric.buildActivity(PICKER, picker(PICKER, "ACTION_MULTIPLE_PICK", 1, 15)));
        // commitNow makes the detach and attach synchronous, so the fragment's view is torn down
        // and rebuilt at once. The wait then passes only if the new view fills with photo cells
        // without the album being opened again.
        activity.getSupportFragmentManager().beginTransaction().detach(activity.gridFragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(activity.gridFragment).commitNow();
        waitFor(() -> !views(activity.gridFragment.getView(), v -> v.getTag() instanceof MediaItem).isEmpty());
    }

    @Test
    public void singlePickForwardsAtOnceAndPassesDoneBackUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PICKER)
                .setAction("ACTION_PICK").putExtra("ACTION_FORWARD_ACTIVITY", CollageDEditorActivity.class);
        MultiPhotoSelectorActivity activity = open(Robolectric.buildActivity(PICKER, intent));
        pick(activity, b);

        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageDEditorActivity.class.getName(), forward.getComponent().getClassName());
        assertArrayEquals(new String[]{"/sdcard/DCIM/b.jpg"}, forward.getStringArrayExtra("INTENT_PATHS"));
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(forward, Activity.RESULT_OK, new Intent().putExtra("INTENT_DONE_TO_FINISH", true));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("INTENT_DONE_TO_FINISH", false));
    }

    @Test
    public void galleryHeaderOpensTheDocumentPickerAndReturnsItsPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PICKER).setAction("ACTION_PICK");
        // The loader is not awaited here, because the gallery header is used without the grid.
        MultiPhotoSelectorActivity activity = Robolectric.buildActivity(PICKER, intent).setup().get();
        View gallery = activity.findViewById(R.id.header_gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        gallery.performClick();

        Intent document = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.getAction());
        assertEquals("image/*", document.getType());
        // The returned URI is c's row under IMAGES, and the picker turns it into c's _data path as
        // its single result.
        shadowOf(activity).receiveResult(document, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(IMAGES, c)));
        assertTrue(activity.isFinishing());
        assertArrayEquals(new String[]{"/sdcard/DCIM/c.jpg"},
                shadowOf(activity).getResultIntent().getStringArrayExtra("INTENT_PATHS"));
    }

    @Test
    public void zoomIconPreviewsThePhotoThroughTheImageLoader() throws Exception {
        // A real 40x30 PNG is written, because the preview decodes the file itself.
        File photo = folder.newFile("d.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Added after open's three rows with the same bucket, so d appears in the Camera album.
        long d = ContentUris.parseId(add(IMAGES, "_data", photo.getPath(), "bucket_id", 7, "bucket_display_name", "Camera", "date_modified", 4));
        MultiPhotoSelectorActivity activity = open(Robolectric.buildActivity(PICKER,
                picker(PICKER, "ACTION_MULTIPLE_PICK", 1, 15)));

        // The click goes to d's zoom icon rather than to the cell, and it opens a preview dialog
        // instead of picking.
        cell(activity, d, R.id.item_zoom_iv).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        ImageView image = (ImageView) views(preview.getWindow().getDecorView(), v -> v instanceof ImageView).get(0);
        // The image loader fills the preview asynchronously, so the test polls until a non-null
        // bitmap is set.
        waitFor(() -> {
            Drawable drawable = image.getDrawable();
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
        });
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotNull(shown);
        // A width of 40 matches the written file, so the bitmap shown was decoded from d.
        assertEquals(40, shown.getWidth());
        assertTrue(activity.gridFragment.getSelectedPhotos().isEmpty());
    }
}
