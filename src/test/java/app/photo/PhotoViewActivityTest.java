/*
 * Tests cover the full-screen photo viewer and the preview of a saved photo. output() writes 60x40
 * JPEGs into the app's output directory with chosen modification times, so the viewer's
 * newest-first list is known in advance. openAtMiddle starts the app's PhotoActivity, a
 * PhotoViewActivity, on the middle file. The tests then check the start page, how paging sets
 * currentPath, deletion through the menu and a confirm dialog, and the preview's size text, share
 * intent and home action.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.selector.storage.AppStorage;

import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.MediaStoreHost;
import com.velsavex.squarevideo.R;
import com.velsavex.videolib.PhotoActivity;
import com.velsavex.videolib.PhotoPreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /** A 60x40 JPEG in the app's output directory, made at the given time. */
    private static File output(String name, long time) throws Exception {
        // The viewer's list is built from this directory, so every file written here becomes a
        // page.
        File file = new File(AppStorage.getInstance().getOutputDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Each modification time decides the file's place in the newest-first order, for example
        // 3000000 for c, then 2000000 for b, then 1000000 for a. The boolean result of this call
        // is ignored.
        file.setLastModified(time);
        return file;
    }

    /** The gallery opens the viewer at the middle one of three photos, newest first. */
    private PhotoViewActivity openAtMiddle(File middle) {
        // INTENT_POSITION is 2 while the middle file sits at index 1 of [c, b, a], and the test
        // expects page 1, so the start page follows INTENT_FILE rather than the position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("INTENT_POSITION", 2).putExtra("INTENT_FILE", middle)
                .putExtra("INTENT_IS_AFTER_EDIT", false);
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    @Test
    public void viewerStartsAtTheGivenPhotoAndPagesToTheNext() throws Exception {
        File oldest = output("a.jpg", 1000000);
        File middle = output("b.jpg", 2000000);
        output("c.jpg", 3000000);
        PhotoViewActivity activity = openAtMiddle(middle);
        ViewPager pager = activity.findViewById(R.id.photo_vp);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(middle.getAbsolutePath(), activity.currentPath);

        // Page 2 of [c, b, a] is a, the oldest file.
        pager.setCurrentItem(2);
        assertEquals(oldest.getAbsolutePath(), activity.currentPath);
    }

    @Test
    public void deleteAfterOkRemovesThePhotoAndShowsTheNext() throws Exception {
        File oldest = output("a.jpg", 1000000);
        File middle = output("b.jpg", 2000000);
        File newest = output("c.jpg", 3000000);
        MediaStoreHost.install();
        PhotoViewActivity activity = openAtMiddle(middle);
        shadowOf(activity).clickMenuItem(R.id.menu_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread tasks so that the effects of the confirm click are applied
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(middle.exists());
        // Removing b from [c, b, a] leaves [c, a]; the pager keeps index 1, which now holds a, so
        // currentPath becomes the oldest file.
        assertEquals(Arrays.asList(newest.getAbsolutePath(), oldest.getAbsolutePath()), activity.photoPaths);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.photo_vp)).getAdapter().getCount());
        assertEquals(oldest.getAbsolutePath(), activity.currentPath);
    }

    @Test
    public void previewShowsTheSavedPhotoSharesItAsAnImageAndHomeFinishesTheChain() throws Exception {
        File saved = output("saved.jpg", 1000000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("INTENT_OUT_PATH", saved.getAbsolutePath());
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        // The "60x40" prefix is the size of the bitmap that output() wrote.
        assertTrue(((TextView) activity.findViewById(R.id.photo_info1_tv)).getText().toString().startsWith("60x40"));
        assertTrue(activity.findViewById(R.id.rating_rb) != null);

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Sharing starts a chooser, so the share intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());

        // Home finishes with RESULT_OK and INTENT_DONE_TO_FINISH set, the flag that the picker
        // test shows being passed back up the chain of activities.
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("INTENT_DONE_TO_FINISH", false));
    }
}
