/*
 * Shows the app's saved JPEG files in a two-column grid, with a loaded native ad slotted into the
 * list, and launches viewer, collage and slideshow screens from it. onCreate builds the list and
 * adapter, registers a layout listener that sizes the cells once the grid has a width, and calls
 * refreshPhotos. refreshPhotos loads files only when storage permission is granted and otherwise
 * asks for it. The list holds File entries plus at most one ad object per load, so taps check the
 * entry type before opening. A static refreshOnResume flag, raised before the collage picker
 * opens, makes the next onResume reload the list.
 */
package app.photo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.BannerAd;
import app.ads.nativead.NativeAdManager;
import app.selector.storage.AppStorage;
import com.velsavex.squarevideo.R;

import com.facebook.ads.NativeAd;
import com.velsavex.corephoto.support.AppLauncher;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.view.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Mixed list read by the adapter: File entries for photos and, after addAdIfLoaded, possibly
     * one NativeAd. Positions passed to openPhoto are indices in this list.
     */
    protected List<Object> photoList;
    protected BaseAdapter adapter;
    protected GridView gridView;
    /**
     * Position of the inserted ad: 1 normally, 0 when no photos were found.
     */
    protected int adIndex;
    /**
     * Cell height in pixels last applied by GalleryItemSizeListener; 0 until the first layout.
     */
    int itemSize;

    /**
     * The adapter must be a GalleryAdapter, since applyItemSize casts it.
     */
    protected BaseAdapter createAdapter() {
        return new GalleryAdapter(this, photoList);
    }

    protected void addAdIfLoaded() {
        // Nothing is inserted unless the manager exists and its ad has finished loading.
        if (NativeAdManager.peekInstance() != null) {
            nativeAd = NativeAdManager.peekInstance().getNativeAd();
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                // The ad goes after the first photo: with three photos it lands at index 1,
                // pushing the second and third photos to 2 and 3; with none it becomes the only
                // entry, at index 0.
                adIndex = 1;
                if (photoList.size() == 0) {
                    adIndex = 0;
                }
                photoList.add(adIndex, nativeAd);
            }
        }
    }

    /**
     * Returns null for every id in this class; 401 is requested as the collage picker target and
     * 402 as the photo viewer target.
     */
    protected Class<?> getActivityClass(int id) {
        return null;
    }

    protected void openSlideshow() {
        // Hands the output directory to the external slideshow app, named by its package.
        AppLauncher.launchApp(this, AppStorage.getInstance().getOutputDir(), "com.velsavex.photoslideshow");
    }

    protected void applyItemSize(int itemSize) {
        ((GalleryAdapter) adapter).setThumbHeight(itemSize);
        // Setting the adapter on the grid again makes it rebuild its cells with the new height.
        gridView.setAdapter(adapter);
    }

    private void launchCollagePicker() {
        Intent intent = new Intent(this, getActivityClass(401));
        // Asks the picker for one to fifteen photos, limited to the folder where this app saves
        // its output.
        intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 15);
        intent.putExtra("ACTION_SPECIFIC_FOLDER", AppStorage.getInstance().getOutputDir().getAbsolutePath());
        intent.setAction("ACTION_MULTIPLE_PICK_FOR_COLLAGE");
        startActivity(intent);
    }

    public void onBtnClick(View v) {
        if (v.getId() == R.id.btn_gallery_camera) {
            try {
                // The camera activity's class name comes from a string resource and is loaded by
                // reflection; finish() runs even when that lookup fails.
                Class<?> cls = Class.forName(getString(R.string.activity_gallery_camera));
                startActivity(new Intent(this, cls));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    protected void initBannerAd() {
        bannerAd = new BannerAd(this, R.id.adv_ll);
    }

    protected void loadPhotoList() {
        // The order matters: the list is cleared first, then files are added, and the ad goes in
        // last so its index is relative to the photos. Files that are null or no longer exist on
        // disk are skipped.
        photoList.clear();
        List<File> files = FileUtils.listMediaFiles(this, ".jpg");
        if (files != null) {
            for (File f : files) {
                if (f != null && f.exists()) {
                    photoList.add(f);
                }
            }
        }
        addAdIfLoaded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        gridView = findViewById(R.id.photo_gv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
        photoList = new ArrayList<>();
        // photoList must exist before the adapter is built, since the adapter is given that list.
        adapter = createAdapter();

        // Cells can only be sized once the grid has been measured, so sizing waits for a global
        // layout pass.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GalleryItemSizeListener(this));

        gridView.setOnItemClickListener((parent, view, position, id) -> openPhoto(position, false));
        initBannerAd();
        // Runs last, after the adapter and listeners are in place, since it may fill the list and
        // notify the adapter.
        refreshPhotos();
    }

    private void refreshPhotos() {
        // Without permission, the answer to the request arrives in onRequestPermissionsResult,
        // which calls back here.
        if (PermissionUtils.hasStoragePermission(this)) {
            loadPhotoList();
            adapter.notifyDataSetChanged();
        } else {
            PermissionUtils.requestStoragePermission(this, false);
        }
    }

    protected void openPhoto(int position, boolean isAfterEdit) {
        // The native ad's entry is no file; a tap on it opens nothing here.
        if (!(photoList.get(position) instanceof File)) return;
        File f = (File) photoList.get(position);
        // position is the raw grid index, which includes the ad slot when one was inserted.
        Intent intent = new Intent(this, getActivityClass(402));
        intent.putExtra("INTENT_POSITION", position);
        intent.putExtra("INTENT_FILE", f);
        intent.putExtra("INTENT_IS_AFTER_EDIT", isAfterEdit);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_slideshow) {
            openSlideshow();
        } else if (id == R.id.menu_collage) {
            // Set before the picker starts so that coming back to this screen triggers a reload in
            // onResume.
            refreshOnResume = true;
            launchCollagePicker();
        }
        // Every menu item counts as handled, including ids not matched above.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        // The ad objects are released before super.onDestroy. bannerAd is set to null so the
        // reference is dropped.
        NativeAdManager.destroyNativeAd(nativeAd);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result arrays are ignored and permission is checked again directly; nothing happens
        // while it is still denied.
        if (PermissionUtils.hasStoragePermission(GalleryActivity.this)) {
            refreshPhotos();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.log("GalleryActivity", "onResume() shouldRefresh:" + refreshOnResume);
        if (refreshOnResume) {
            refreshPhotos();
            adapter.notifyDataSetChanged();
            // Cleared after the reload, so later resumes skip it until the flag is raised again.
            refreshOnResume = false;
        }
    }

    /**
     * Set by addAdIfLoaded and passed to NativeAdManager.destroyNativeAd in onDestroy, even when
     * no ad was loaded.
     */
    private NativeAd nativeAd;
    private BannerAd bannerAd;
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them.
     */
    public static boolean refreshOnResume;
    public static int maxSelection;
}
