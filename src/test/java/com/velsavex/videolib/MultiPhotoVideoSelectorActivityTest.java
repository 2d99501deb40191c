/*
 * Drives the combined photo-and-video picker end to end against the media store that
 * MediaStoreHost sets up. Three rows are added before each test. The picker is then launched the
 * way its callers launch it, an album is opened on each tab, and media cells are clicked through
 * their MediaItem tags. One test checks the result intent after a footer removal. The other checks
 * the intent forwarded to the square editor and the finish that follows the editor's reply.
 */
package com.velsavex.videolib;

import static com.velsavex.squarevideo.MediaStoreHost.add;
import static com.velsavex.squarevideo.MediaStoreHost.views;
import static com.velsavex.squarevideo.MediaStoreHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corephoto.view.photoselector.model.PhotoAlbum;
import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.MediaStoreHost;
import com.velsavex.squarevideo.R;
import com.velsavex.squarevideo.SquareMediaActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoVideoSelectorActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    private long photo;
    private long photo2;
    private long clip;

    @Before
    public void registerMedia() {
        // Installed before any row is added, so each test starts with exactly the three rows
        // below.
        MediaStoreHost.install();
        // Both photos share bucket 7, so they appear together in the Camera album; only their
        // date_modified differs, 1 and 2.
        photo = ContentUris.parseId(add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/DCIM/a.jpg",
                "bucket_id", 7, "bucket_display_name", "Camera", "date_modified", 1));
        photo2 = ContentUris.parseId(add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/DCIM/b.jpg",
                "bucket_id", 7, "bucket_display_name", "Camera", "date_modified", 2));
        // The only video, alone in bucket 3 (Movies), with a 5000 ms duration.
        clip = ContentUris.parseId(add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Movies/clip.mp4",
                "bucket_id", 3, "bucket_display_name", "Movies", "duration", 5000, "date_modified", 1));
    }

    /** Starts the picker as its callers do and opens the video tab's and the photo tab's album. */
    private static MultiPhotoVideoSelectorActivity open(String action, int max, Class<?> forward) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPhotoVideoSelectorActivity.class).setAction(action)
                .putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1).putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", max);
        // Left out when forward is null, as in the plain multi-pick test; the square flow passes
        // SquareMediaActivity.
        if (forward != null) {
            intent.putExtra("ACTION_FORWARD_ACTIVITY", forward);
        }
        MultiPhotoVideoSelectorActivity activity = Robolectric.buildActivity(MultiPhotoVideoSelectorActivity.class, intent).setup().get();
        View pager = activity.findViewById(R.id.viewpager);
        // Movies is opened before Camera, the video tab's album and then the photo tab's; each is
        // found by the name on its PhotoAlbum tag, and the first match is clicked.
        for (String album : new String[]{"Movies", "Camera"}) {
            // The album cells are not there right after setup, so the lookup is polled until a
            // cell carries the album's name.
            waitFor(() -> !views(pager, v -> v.getTag() instanceof PhotoAlbum && ((PhotoAlbum) v.getTag()).name.equals(album)).isEmpty());
            views(pager, v -> v.getTag() instanceof PhotoAlbum && ((PhotoAlbum) v.getTag()).name.equals(album)).get(0).performClick();
        }
        return activity;
    }

    private static void pick(Activity activity, long id, int mediaType) throws InterruptedException {
        View pager = activity.findViewById(R.id.viewpager);
        // Both id and mediaType must match because photos and videos come from separate tables
        // whose ids can coincide: photo and clip may both get id 1, and only mediaType 0 versus 1
        // tells them apart.
        waitFor(() -> !views(pager, v -> v.getTag() instanceof MediaItem && ((MediaItem) v.getTag()).id == id
                && ((MediaItem) v.getTag()).mediaType == mediaType).isEmpty());
        views(pager, v -> v.getTag() instanceof MediaItem && ((MediaItem) v.getTag()).id == id
                && ((MediaItem) v.getTag()).mediaType == mediaType).get(0).performClick();
        // Picks are ordered by their wall-clock time.
        Thread.sleep(5);
    }

    private static List<String> paths(Intent intent) {
        List<String> paths = new ArrayList<>();
        // Reads the picked items in their stored order; a missing extra throws and fails the test
        // instead of giving an empty list.
        for (MediaItem item : intent.<MediaItem>getParcelableArrayListExtra("INTENT_IMAGE_MODELS")) {
            paths.add(item.path);
        }
        return paths;
    }

    @Test
    public void picksFromBothTabsComeBackInPickOrderAndTheFooterRemovesOne() throws InterruptedException {
        // BaseCollageActivity.pickImages(n) for several items.
        MultiPhotoVideoSelectorActivity activity = open("ACTION_MULTIPLE_PICK", 5, null);
        // Picks a.jpg, then clip.mp4, then b.jpg, so the footer holds them at indices 0, 1 and 2.
        pick(activity, photo, 0);
        pick(activity, clip, 1);
        pick(activity, photo2, 0);
        ViewGroup footer = activity.findViewById(R.id.footer_selected_ll);
        // Footer index 1 is the second pick, the clip, which is expected to show the video badge.
        assertEquals(View.VISIBLE, footer.getChildAt(1).findViewById(R.id.item_selector_video_iv).getVisibility());
        // Removing footer index 2 drops b.jpg, so the result holds only the first two picks, in
        // pick order.
        footer.getChildAt(2).findViewById(R.id.item_selector_delete_iv).performClick();

        activity.findViewById(R.id.footer_count_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("/sdcard/DCIM/a.jpg", "/sdcard/Movies/clip.mp4"), paths(shadowOf(activity).getResultIntent()));
    }

    @Test
    public void theSquareFlowForwardsThePicksAndClosesWhenTheEditorIsDone() throws InterruptedException {
        // app.selector.HomeActivity.openMultiVideoPick.
        MultiPhotoVideoSelectorActivity activity = open("ACTION_MULTIPLE_PICK_FOR_VIDEO", 10, SquareMediaActivity.class);
        pick(activity, clip, 1);
        activity.findViewById(R.id.footer_count_btn).performClick();

        ShadowActivity.IntentForResult forward = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SquareMediaActivity.class.getName(), forward.intent.getComponent().getClassName());
        // The forward uses request code 101 and carries the picks under the same extra that the
        // plain flow returns.
        assertEquals(101, forward.requestCode);
        assertEquals(List.of("/sdcard/Movies/clip.mp4"), paths(forward.intent));
        // The picker stays open while the editor runs; it finishes only when the editor reports
        // done.
        assertFalse(activity.isFinishing());

        // The editor's INTENT_DONE_TO_FINISH reply makes the picker finish and copy the flag into
        // its own result, so the whole chain can unwind.
        shadowOf(activity).receiveResult(forward.intent, Activity.RESULT_OK, new Intent().putExtra("INTENT_DONE_TO_FINISH", true));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("INTENT_DONE_TO_FINISH", false));
    }
}
