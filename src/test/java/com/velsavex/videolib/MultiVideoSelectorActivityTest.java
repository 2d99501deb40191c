/*
 * Checks the video-only picker in single-pick mode. One clip is added to the media store and the
 * first album is opened. The clip's cell must show its duration as minutes and seconds, and one
 * tap on the cell must finish the screen with the clip's path as the result.
 */
package com.velsavex.videolib;

import static com.velsavex.squarevideo.MediaStoreHost.add;
import static com.velsavex.squarevideo.MediaStoreHost.views;
import static com.velsavex.squarevideo.MediaStoreHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corephoto.view.photoselector.model.PhotoAlbum;
import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.MediaStoreHost;
import com.velsavex.squarevideo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiVideoSelectorActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    @Test
    public void pickingAVideoReturnsItsPath() {
        MediaStoreHost.install();
        // A 65000 ms duration is 65 seconds, which the cell is expected to show as 01:05.
        long clip = ContentUris.parseId(add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Movies/clip.mp4",
                "bucket_id", 3, "bucket_display_name", "Movies", "duration", 65000, "date_modified", 1));
        // The collage editor's single-media pick.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiVideoSelectorActivity.class).setAction("ACTION_PICK")
                .putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1).putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 1);
        MultiVideoSelectorActivity activity = Robolectric.buildActivity(MultiVideoSelectorActivity.class, intent).setup().get();
        // The cells live inside the fragment placed in fragment_fl, so every search starts from
        // that fragment's view.
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_fl).getView();
        waitFor(() -> !views(list, v -> v.getTag() instanceof PhotoAlbum).isEmpty());
        // Only the Movies album exists, so the first album cell is the one to open.
        views(list, v -> v.getTag() instanceof PhotoAlbum).get(0).performClick();
        waitFor(() -> !views(list, v -> v.getTag() instanceof MediaItem).isEmpty());

        // Only cells that have the duration label are taken, which keeps out any other view tagged
        // with a MediaItem.
        View cell = views(list, v -> v.getTag() instanceof MediaItem && v.findViewById(R.id.item_video_tv) != null).get(0);
        assertEquals(clip, ((MediaItem) cell.getTag()).id);
        assertEquals("01:05", ((TextView) cell.findViewById(R.id.item_video_tv)).getText().toString());
        // With a maximum of 1, the tap itself ends the pick; no confirm button is pressed.
        cell.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Here the result is a plain string array under INTENT_PATHS, not the MediaItem list that
        // the combined picker returns.
        assertArrayEquals(new String[]{"/sdcard/Movies/clip.mp4"},
                shadowOf(activity).getResultIntent().getStringArrayExtra("INTENT_PATHS"));
    }
}
