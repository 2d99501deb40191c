/*
 * Opens the music chooser with one device track added to MediaStoreHost and a media-player hook
 * that records each source prepared. On a given pager page it previews the first row and then taps
 * its use button. Page 0 lists tracks bundled as assets and page 1 lists tracks from the device;
 * either way the activity finishes with the track's path as its result.
 */
package com.velsavex.videolib;

import static com.velsavex.squarevideo.MediaStoreHost.add;
import static com.velsavex.squarevideo.MediaStoreHost.views;
import static com.velsavex.squarevideo.MediaStoreHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velsavex.corevideo.view.music.model.MusicItem;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryResultActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /**
     * The hook fills this with every data source a media player is set to, so the tests can count
     * previews.
     */
    private final List<DataSource> played = new ArrayList<>();
    private GalleryResultActivity activity;

    @Before
    public void start() {
        MediaStoreHost.install();
        // One device track, 125000 ms long, for the second page.
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Music/song.mp3", "title", "Song",
                "artist", "Band", "duration", 125000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports 1000 ms of length and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryResultActivity.class);
        activity = Robolectric.buildActivity(GalleryResultActivity.class, intent).setup().get();
    }

    /** Taps the page's first row, which previews it, then its "use" button. */
    private MusicItem useFirstTrackOfPage(int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        // Pages load their rows on background threads, so the test waits up to 5 s for them.
        waitFor(() -> !rows(pager, page).isEmpty());
        View row = rows(pager, page).get(0);
        row.performClick();
        // Tapping a row previews it and reveals its use button; this wait covers that.
        waitFor(() -> row.findViewById(R.id.item_music_use).getVisibility() == View.VISIBLE);
        // Exactly one source means the tap started a single preview.
        assertEquals(1, played.size());
        row.findViewById(R.id.item_music_use).performClick();
        // The row's tag holds the track it shows.
        return (MusicItem) row.getTag();
    }

    private List<View> rows(ViewPager pager, int page) {
        // Assumes the fragment manager lists the pages' fragments in page order; a page not yet
        // created has no view and yields no rows.
        View pageView = activity.getSupportFragmentManager().getFragments().get(page).getView();
        return pageView == null ? new ArrayList<>() : views(pageView, v -> v.getId() == R.id.item_music_ll);
    }

    @Test
    public void bundledTrackReturnsItsAssetPath() throws Exception {
        MusicItem track = useFirstTrackOfPage(0);
        assertTrue(track.id.startsWith("music/"));
        // The id is an asset path that must open with a nonzero length.
        assertTrue(activity.getAssets().openFd(track.id).getLength() > 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(track.id, shadowOf(activity).getResultIntent().getStringExtra("INTENT_AUDIO_PATH"));
    }

    @Test
    public void deviceTrackReturnsItsFilePath() {
        useFirstTrackOfPage(1);
        // The device track is previewed from its _data path.
        assertEquals(DataSource.toDataSource("/sdcard/Music/song.mp3"), played.get(0));
        assertTrue(activity.isFinishing());
        assertEquals("/sdcard/Music/song.mp3", shadowOf(activity).getResultIntent().getStringExtra("INTENT_AUDIO_PATH"));
    }
}
