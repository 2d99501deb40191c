/*
 * Plays a local video file passed in the launching intent, with standard media controls, and
 * offers sharing, info and deletion from the toolbar. The file is read once in onCreate, then
 * loaded and started on every resume; without a file the activity finishes. Deletion goes through
 * a confirmation dialog whose message DeleteHandler handles. DeleteHandler reads videoFile and
 * finishes this activity once the file is gone.
 */
package app.selector;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velsavex.squarevideo.R;
import app.ads.BannerAd;
import app.activity.BusyLayerListener;
import app.selector.storage.AppStorage;

import com.velsavex.corephoto.support.ShareIntentUtils;
import com.velsavex.corephoto.view.MessageDialog;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity implements BusyLayerListener {

    /**
     * Package-visible because DeleteHandler reads it. May be null; onBtnClick, onResume and the
     * remove and rename items check for that.
     */
    File videoFile;
    private MessageDialog deleteDialog;
    private VideoView videoView;
    private BannerAd adHelper;

    private StringBuilder logBuilder;


    /**
     * The dialog is built here each time, since MessageDialog sends its Message only once; its
     * message names the current file.
     */
    private void confirmDelete() {
        Message msg = Message.obtain(new DeleteHandler(this));
        deleteDialog = new MessageDialog(this,
                R.string.title_warning,
                R.string.str_message_delete,
                android.R.string.cancel, android.R.string.ok, msg
        );
        deleteDialog.setMessage(
                getString(R.string.str_confirm_to_remove, videoFile.getName()));
        deleteDialog.show();
    }

    @Override
    public void hideBusyLayer() {
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.GONE);
        }
    }

    @Override
    public void showBusyLayer() {
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Layout buttons share by their view id, and only when a file is present.
     */
    public void onBtnClick(View view) {
        int id = view.getId();
        if (videoFile != null) {
            ShareIntentUtils.shareByMenuId(this, id, videoFile, "video/*");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        logBuilder = new StringBuilder();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        videoFile = (File) getIntent().getExtras().getSerializable(
                "INTENT_FILE");
        videoView = findViewById(R.id.local_vv);
        // A PlayerControls is bound to the view as its player and set as the view's controller, so
        // the standard controls drive this view.
        MediaController mc = new PlayerControls(this, this);
        mc.setMediaPlayer(videoView);
        videoView.setMediaController(mc);
        initAdHelper();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ActivityIds.activity_video_player,
                menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adHelper != null) {
            adHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each branch acts on its item, and then every item, matched or not, is also passed to
        // super.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_instagram) {
            ShareIntentUtils.shareToInstagram(this, videoFile, "video/*");
        } else if (id == R.id.btn_twitter) {
            ShareIntentUtils.shareToTwitter(this, videoFile, "video/*");
        } else if (id == R.id.btn_whatsapp) {
            ShareIntentUtils.shareToWhatsApp(this, videoFile, "video/*");
        } else if (id == R.id.btn_messenger) {
            ShareIntentUtils.shareToMessenger(this, videoFile, "video/*");
        } else if (id == R.id.btn_share) {
            ShareIntentUtils.shareFile(this, videoFile, "video/*");
        } else if (id == R.id.menu_remove) {
            if (videoFile != null) {
                confirmDelete();
            }
        } else if (id == R.id.menu_rename) {
            if (videoFile != null) {
            }
        } else if (id == R.id.btn_info) {
            AppStorage.showInfo(this, videoFile, logBuilder);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideBusyLayer();
        // setVideoPath reopens the file, so each resume restarts playback from the beginning. With
        // no file the activity closes instead.
        if (videoFile != null) {
            videoView.setVideoPath(videoFile.getAbsolutePath());
            videoView.start();
        } else {
            finish();
        }
    }

    /**
     * Protected, so a subclass can override it to supply a different banner.
     */
    protected void initAdHelper() {
        adHelper = new BannerAd(this, R.id.adv_ll);
    }

}
