/*
 * Lets the user choose a soundtrack from a tabbed pager or from the system audio picker, and
 * returns it to the caller as the INTENT_AUDIO_PATH extra. onCreate creates one MediaPlayer,
 * playPreview reuses it for every preview, onStop stops it and onDestroy releases it. A selected
 * track and a successful picker result both end in finishWithAudio, which sets RESULT_OK and
 * finishes.
 */
package app.selector;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corevideo.view.music.model.MusicItem;
import com.velsavex.corevideo.view.music.ui.MusicPagerAdapter;

import java.io.File;
import java.io.IOException;

public class MusicSelectorActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {


    /**
     * Created in onCreate and set to null in onDestroy, so the preview methods rely on running
     * between those two callbacks.
     */
    private MediaPlayer mediaPlayer;
    private ViewPager viewPager;

    public void onTrackSelected(MusicItem musicItem) {
        finishWithAudio(musicItem);
    }

    /**
     * Plays one track from the start and replaces whatever was playing. A null item is ignored. An
     * IOException while opening or preparing is printed, and the track does not play.
     */
    public void playPreview(MusicItem musicItem) {
        if (musicItem != null) {
            /*开始播放*/
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // reset returns the player to its idle state, which setDataSource requires whether
                // or not a track was stopped first.
                mediaPlayer.reset();
                //依靠第一个/分辨该Track的来源
                String uri = musicItem.id;
                // An id that begins with music/ names a file in the app's assets and is opened
                // through a descriptor. Any other id goes to the player as a path or URI string.
                if (uri.startsWith("music/")) {
                    AssetFileDescriptor afd = getAssets().openFd(uri);
                    long start = afd.getStartOffset();
                    long stop = afd.getLength();
                    // The third argument is the asset's length, not an end offset. The player
                    // reads that many bytes starting at the asset's offset.
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), start, stop);
                    afd.close();
                } else {
                    mediaPlayer.setDataSource(uri);
                }

                mediaPlayer.prepare();
                mediaPlayer.setVolume(1.0f, 1.0f);
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Silences the preview once the screen is no longer visible, but keeps the player
        // allocated for a later preview.
        stopPlayback();
    }

    public void stopPlayback() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    /**
     * Asks the system for any audio content, and the result comes back in onActivityResult. A
     * failure to launch the picker is printed and logged to Crashlytics instead of propagating.
     */
    private void openAudioPicker() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        try {
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Does nothing unless both the item and its id are non-null. Otherwise the id becomes the
     * result extra and the screen closes.
     */
    private void finishWithAudio(MusicItem musicItem) {
        if (musicItem != null) {
            if (musicItem.id != null) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_AUDIO_PATH", musicItem.id);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("MusicSelectorActivity", "onActivityResult() requestCode:" + requestCode + " resultCode:" + resultCode);
        // Every request code is treated the same. Only an OK result whose intent resolves to an
        // existing file is wrapped in a new MusicItem and returned; anything else leaves the
        // screen open.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String path = FileUtils.getPathFromIntent(this, data);
                Logger.debug("MusicSelectorActivity", "audio path:" + path);
                if (path != null) {
                    if (new File(path).exists()) {
                        MusicItem musicItem = new MusicItem();
                        musicItem.id = path;
                        finishWithAudio(musicItem);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_selector);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mediaPlayer = new MediaPlayer();

        setupViewPager();
        setupTabs();
    }

    private void setupTabs() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager() {
        MusicPagerAdapter adapter = new MusicPagerAdapter(this, getSupportFragmentManager());

        // Set the adapter onto the view pager
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current page alive instead of recreating them
        // on swipe.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(ActivityIds.activity_music_selector, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources, then clears the field so the released instance is
        // not used again.
        mediaPlayer.release();
        mediaPlayer = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen without setting a result. The menu entry opens the system
        // audio picker.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_music_selector) {
            openAudioPicker();
        }

        // Every item is reported as handled, including ids that match neither branch.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
