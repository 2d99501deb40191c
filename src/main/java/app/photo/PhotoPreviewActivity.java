/*
 * Shows a finished photo whose path arrives in the INTENT_OUT_PATH extra, with a dimension and
 * size readout, a full-size zoom view and actions to share, rate, show info or finish. Toolbar
 * items and layout buttons both route through handleMenuAction by view id, so one switch covers
 * every action. The busy layer is shown before leaving for the store and hidden again in onResume.
 * An interstitial is shown once, on the first resume after creation, through the adPending flag
 * that setupAds sets.
 */
package app.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.InterstitialAdManager;
import app.ads.RectAdManager;
import app.activity.BusyLayerListener;
import app.image.loader.ImageLoader;

import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.corephoto.support.ShareIntentUtils;
import com.velsavex.corephoto.support.ShareUtils;
import com.velsavex.corephoto.support.ToastUtils;

import java.io.File;

import com.velsavex.squarevideo.R;
/**
 * Displays a preview of the output photo and exposes
 * sharing, rating and “done” actions.
 */
public class PhotoPreviewActivity extends AppCompatActivity implements BusyLayerListener {

    /**
     * Set from the intent extra in onCreate; every share, info and load action reads it.
     */
    protected File outputFile;
    private RectAdManager adManager;
    /**
     * True from setupAds until the first onResume consumes it, so the interstitial is tried once
     * per activity instance.
     */
    private boolean adPending;
    private View photoInfoLayout;
    /**
     * Tracks the info overlay so the back key closes the overlay before it closes the activity.
     */
    private boolean infoVisible;

    /**
     * Tapping the photo shows the info overlay; the overlay's own click listener hides it again.
     */
    private void handleMenuAction(int id) {
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.photo_preview_iv) {
            photoInfoLayout.setVisibility(View.VISIBLE);
            infoVisible = true;
        } else if (id == R.id.menu_home) {
            Intent result = new Intent();
            result.putExtra("INTENT_DONE_TO_FINISH", true);
            setResult(RESULT_OK, result);
            finish();
        } else if (id == R.id.btn_rate) {
            // The busy layer stays up while the store opens and is cleared by hideBusyLayer in
            // onResume.
            showBusyLayer();
            ShareUtils.openPlayStore(this);
        } else if (id == R.id.btn_info) {
            ToastUtils.showPhotoInfo(this, outputFile);
        } else if (id == R.id.menu_share) {
            ShareIntentUtils.shareFile(this, outputFile, "image/*");
        } else {
            // Any id not matched above goes to the share helper as a possible share target.
            ShareIntentUtils.shareByMenuId(this, id, outputFile, "image/*");
        }
    }

    private void setupAds() {
        adManager = new RectAdManager(this, findViewById(R.id.adv_ll), false);
        adPending = true;
    }

    private void showInterstitialAd() {
        // Shows the ad only if the shared instance exists and already has an ad loaded, and never
        // waits for a load.
        if (InterstitialAdManager.peekInstance() != null && InterstitialAdManager.peekInstance().isAdLoaded()) {
            InterstitialAdManager.peekInstance().showAd();
        }
    }

    @Override
    public void hideBusyLayer() {
        // The busy view may be missing from the layout, so each lookup is null-checked.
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

    @Override
    public void onBackPressed() {
        if (infoVisible) {
            // Runs the overlay's click listener, which hides it and clears infoVisible, so a
            // second back press leaves the activity.
            photoInfoLayout.callOnClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Target of layout onClick attributes; it shares the same id switch as the menu.
     */
    public void onBtnClick(View view) {
        handleMenuAction(view.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String path = getIntent().getStringExtra("INTENT_OUT_PATH");
        // new File throws a NullPointerException if the INTENT_OUT_PATH extra is absent, so
        // callers must always supply it.
        outputFile = new File(path);

        ImageView mainView = findViewById(R.id.photo_preview_iv);
        ImageView zoomedView = findViewById(R.id.expanded_image);

        photoInfoLayout = findViewById(R.id.photo_info_ll);
        photoInfoLayout.setOnClickListener(view -> {
            photoInfoLayout.setVisibility(View.GONE);
            infoVisible = false;
        });
        ((TextView) photoInfoLayout.findViewById(R.id.photo_path_tv)).setText(path);
        TextView infoView = photoInfoLayout.findViewById(R.id.photo_info1_tv);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.default_empty_photo);

        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, giving a
        // readout such as "4000x3000   2.1 MB" cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
        infoView.setText(options.outWidth + "x" + options.outHeight
                + "   " + FileUtils.formatFileSize(outputFile.length()));

        // The same options object is reused, so the bounds-only flag must be cleared before any
        // real decode.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The main view gets a half-size RGB_565 copy, which needs a quarter of the pixels of the
        // full image.
        options.inSampleSize = 2;
        ImageLoader.loadImage(this, outputFile.getAbsolutePath(), mainView,
                placeholder, options);

        // The zoom view loads at full size, using 8888 color only on devices the app rates as
        // having medium memory.
        if (CorePhotoApp.hasMediumMemory(this)) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        options.inSampleSize = 1;
        ImageLoader.loadImage(this, outputFile.getAbsolutePath(), zoomedView,
                placeholder, options);

        // Ads are set up before the premium check; premium only hides the container.
        setupAds();

        if (PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false)
                && findViewById(R.id.adv_ll) != null) {
            findViewById(R.id.adv_ll).setVisibility(View.GONE);
        } else {
            ShareUtils.showRatingOrShare(this, findViewById(R.id.photo_preview_vs));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(LayoutResourceIds.activity_photo_preview, menu);
        if (menu.findItem(R.id.menu_share) != null) {
            // The share item is visible when the stored integer preference is 0, which includes
            // its default.
            if (PreferenceStore.peekInstance().getInt("", 0) == 0) {
                menu.findItem(R.id.menu_share).setVisible(true);
            } else {
                menu.findItem(R.id.menu_share).setVisible(false);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The ad container's children are removed before the manager is destroyed.
        if (findViewById(R.id.adv_ll) != null) {
            ((ViewGroup) findViewById(R.id.adv_ll)).removeAllViews();
        }
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        handleMenuAction(item.getItemId());
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBusyLayer();
        // The flag is cleared first so later resumes, such as returning from a share, never show
        // the ad again.
        if (adPending) {
            adPending = false;
            showInterstitialAd();
        }
    }
}
