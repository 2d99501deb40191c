/*
 * Pages through the JPEG output files, one ImageView per page, each loaded by ImageLoader with a
 * placeholder bitmap. photoPaths is the single list behind the adapter; currentPath names the
 * photo the share and delete menu items act on. onCreate fills the list, opens at the index of the
 * INTENT_FILE path and then attaches a page-change listener built with this activity. A confirmed
 * delete removes the file and its list entry, rebuilds the pages and moves currentPath to the page
 * the pager lands on, or closes the activity once the list is empty.
 */
package app.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.image.loader.ImageLoader;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.ShareIntentUtils;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.squarevideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the output photos, newest first, starting at INTENT_FILE; its menu shares or
 * deletes the photo shown.
 */
public class PhotoViewActivity extends AppCompatActivity {

    /**
     * Shared by the adapter, which reads its size and entries, and by deleteCurrentPhoto, which
     * removes from it; it must change only together with notifyDataSetChanged.
     */
    final List<String> photoPaths = new ArrayList<>();
    /**
     * Starts as the INTENT_FILE path and is reset after each delete; it is package-visible, and
     * the page-change listener is given this activity.
     */
    String currentPath;
    private ViewPager pager;
    /**
     * Decoded once and shown by every page until its photo has loaded.
     */
    private Bitmap placeholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Decoded before the adapter is set, since instantiateItem passes it to every page.
        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.default_empty_photo);
        for (File file : FileUtils.listMediaFiles(this, ".jpg")) {
            photoPaths.add(file.getAbsolutePath());
        }
        // The gallery's position counts its videos too, so the page is found by the file.
        currentPath = ((File) getIntent().getSerializableExtra("INTENT_FILE")).getAbsolutePath();
        pager = findViewById(R.id.photo_vp);
        pager.setAdapter(new PhotoPages());
        // The page is found by path with no smooth scroll, so the pager opens directly on the
        // requested photo.
        pager.setCurrentItem(photoPaths.indexOf(currentPath), false);
        pager.addOnPageChangeListener(new PageChangeListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(LayoutResourceIds.activity_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_share) {
            ShareIntentUtils.shareFile(this, new File(currentPath), "image/*");
        } else if (id == R.id.menu_remove) {
            new MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
                    .setTitle(R.string.title_warning)
                    .setMessage(R.string.photo_delete_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteCurrentPhoto())
                    .show();
        }
        return true;
    }

    /**
     * Deletes the photo shown and shows the next one, or closes when none is left.
     */
    private void deleteCurrentPhoto() {
        // A failed delete leaves the list, pager and currentPath as they were.
        if (!new File(currentPath).delete()) {
            return;
        }
        ToastUtils.scanFile(this, currentPath, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Raises GalleryActivity's static refreshOnResume flag after the file is gone.
        GalleryActivity.refreshOnResume = true;
        photoPaths.remove(currentPath);
        if (photoPaths.isEmpty()) {
            finish();
            return;
        }
        // Every page reports POSITION_NONE, so all are rebuilt and the pager moves its current
        // item into the shorter list. Example: with three photos showing index 2, deleting it
        // leaves two and the pager shows index 1, whose path becomes currentPath; deleting index 0
        // keeps index 0, now the former second photo.
        pager.getAdapter().notifyDataSetChanged();
        currentPath = photoPaths.get(pager.getCurrentItem());
    }

    private class PhotoPages extends PagerAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView filled by ImageLoader from the path at that position;
            // the view itself is the page's key object, as isViewFromObject checks.
            ImageView view = new ImageView(PhotoViewActivity.this);
            ImageLoader.loadImage(PhotoViewActivity.this, photoPaths.get(position), view, placeholder,
                    new BitmapFactory.Options());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Pages are made anew after a delete.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
