/*
 * Checks the gallery of the app's outputs against two empty files written in the output folder
 * before each test. It covers their order, which viewer each opens, deleting a video from the
 * player, opening a given output at once, and the toolbar's collage entry. Each test installs
 * MediaStoreHost first, which also grants storage. The helpers idle the main looper before reading
 * the grid so the gallery's loaded list is drawn, and taps read the intent the gallery starts.
 */
package com.velsavex.videolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.selector.storage.AppStorage;
import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.MediaStoreHost;
import com.velsavex.squarevideo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    private File photo;
    private File video;

    @Before
    public void writeOutputs() throws Exception {
        // Installing MediaStoreHost grants storage before the output folder is used.
        MediaStoreHost.install();
        File dir = AppStorage.getInstance().getOutputDir();
        photo = new File(dir, "photo.jpg");
        video = new File(dir, "video.mp4");
        assertTrue(photo.createNewFile() && video.createNewFile());
        // The video gets the later modification time, 2,000,000 ms against 1,000,000 ms, so a
        // newest-first list puts it at position 0.
        photo.setLastModified(1_000_000L);
        video.setLastModified(2_000_000L);
    }

    private static GridView grid(GalleryActivity gallery) {
        // Idling lets the gallery's posted loading finish before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery.findViewById(R.id.photo_gv);
    }

    private static Intent tap(GalleryActivity gallery, int position) {
        GridView grid = grid(gallery);
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void listsOutputsNewestFirstAndOpensAVideoInThePlayerAndAPhotoInTheViewer() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(2, grid(gallery).getChildCount());

        Intent player = tap(gallery, 0);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Position 0 holds the newer video, which goes to the player with its File as the extra.
        assertEquals(video, player.getSerializableExtra("INTENT_FILE"));

        Intent viewer = tap(gallery, 1);
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo, viewer.getSerializableExtra("INTENT_FILE"));
        // The photo viewer also gets its grid position, 1 here.
        assertEquals(1, viewer.getIntExtra("INTENT_POSITION", -1));
    }

    @Test
    public void playerDeletesTheVideoAfterCancelThenOkAndTheGalleryNoLongerListsIt() {
        ActivityController<GalleryActivity> galleryController = Robolectric.buildActivity(GalleryActivity.class).setup();
        Intent intent = tap(galleryController.get(), 0);
        // Pausing the gallery as the player covers it lets the later resume reload the list.
        galleryController.pause();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.local_vv)).getVideoPath());
        player.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing uses a FileProvider content URI whose outputs root maps to the output folder.
        assertEquals("content://com.velsavex.squarevideo.fileprovider/outputs/Movies/video.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_remove, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After Cancel the dialog changes nothing: the file stays and the player stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.exists());
        assertFalse(player.isFinishing());
        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_remove, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes the file and closes the player.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertTrue(player.isFinishing());

        galleryController.resume();
        // Resuming reloads the list, so only the photo is left, now at position 0.
        assertEquals(1, grid(galleryController.get()).getChildCount());
        assertEquals(photo, tap(galleryController.get(), 0).getSerializableExtra("INTENT_FILE"));
    }

    @Test
    public void anOutPathOpensThePlayerAtOnceAndTheCameraButtonClosesTheGallery() {
        // Starting with INTENT_OUT_PATH makes the gallery open that file in the player straight
        // away.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("INTENT_OUT_PATH", video.getPath());
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, start).setup();
        assertEquals(video, shadowOf(controller.get()).getNextStartedActivity().getSerializableExtra("INTENT_FILE"));
        // After recreate the gallery must not open the player a second time.
        GalleryActivity gallery = controller.recreate().get();
        assertNull("a rotation opens no second player", shadowOf(gallery).getNextStartedActivity());

        // The camera button replaces the gallery with the capture screen instead of stacking on
        // top of it.
        gallery.findViewById(R.id.btn_gallery_camera).performClick();
        assertEquals(app.activity2.CaptureActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void collageMenuOpensThePickerOnTheOutputFolder() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Idling first lets the gallery finish loading before the menu item runs.
        grid(gallery);
        ((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_collage, 0);
        Intent picker = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MultiPhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("ACTION_MULTIPLE_PICK_FOR_COLLAGE", picker.getAction());
        // The picker is pointed at the output folder by its absolute path.
        assertEquals(AppStorage.getInstance().getOutputDir().getAbsolutePath(), picker.getStringExtra("ACTION_SPECIFIC_FOLDER"));
    }
}
