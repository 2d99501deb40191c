/*
 * Lets the user pick a collage template from two paged grids, grid templates on the left pager and
 * classic templates on the right, each with a circle indicator. Page size depends on the pager's
 * measured size, so onCreate only installs a TemplateLayoutListener, and layoutGrid later sizes
 * the thumbnails, builds the thumbnail loader and adapters, and cross-links the indicators.
 * Picking a template needs storage permission; the chosen item is kept so the permission callback
 * can retry. The editor runs with request code 1, and a done result is passed up the chain.
 */
package app.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.ads.BannerAd;
import app.blend.item.BlendItem;
import app.curve.BlankTemplate;
import app.curve.CurveState;
import app.curve.impl.BorderStyle;
import app.image.cache.ThumbConfig;
import app.image.loader.ThumbnailLoadTask;
import app.selector.storage.AppStorage;
import com.velsavex.squarevideo.R;

import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.support.assets.CollageAssets;
import com.velsavex.corephoto.view.adapter.PhotoPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends AppCompatActivity {

    /**
     * Six columns times the rows that fit; it stays 0 until layoutGrid runs.
     */
    private int itemsPerPage;
    protected List<BlendItem> gridItems, classicItems;
    /**
     * Only the classic pager's adapter is kept, and onResume refreshes it.
     */
    protected PhotoPagerAdapter templateAdapter;
    /**
     * Created in layoutGrid, so it is null before the first layout pass, which is why each
     * lifecycle method checks it.
     */
    protected ThumbnailLoadTask imageLoader;
    /**
     * Remembered so the permission callback can reopen the same template.
     */
    protected BlendItem selectedItem;
    private BannerAd adHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the editor started from openTemplate; a done flag from it closes this
        // screen as well and passes the flag upward.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null
                    && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {

                Intent result = new Intent();
                result.putExtra("INTENT_DONE_TO_FINISH", true);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final ViewPager vp = findViewById(R.id.layout_grid_vp);
        // Pager width and height are 0 before layout, so grid sizing waits for the first global
        // layout.
        vp.getViewTreeObserver().addOnGlobalLayoutListener(new TemplateLayoutListener(this, vp));
        setupAds();
    }

    @Override
    public void onDestroy() {
        if (adHelper != null) {
            adHelper.destroy();
            adHelper = null;
        }
        if (imageLoader != null) {
            imageLoader.close();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageLoader != null) {
            // While paused, queued thumbnail work is told to exit early and the cache is flushed;
            // onResume clears the early-exit flag.
            imageLoader.setPauseWork(false);
            imageLoader.setExitTasksEarly(true);
            imageLoader.flushCache();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // This handles every request code and retries openTemplate only when storage access is now
        // granted.
        if (PermissionUtils.hasStoragePermission(this)) {
            openTemplate(selectedItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageLoader != null) {
            imageLoader.setExitTasksEarly(false);
            // Redraws the classic pager, whose thumbnails may have been cut short by the early
            // exit set in onPause.
            templateAdapter.notifyDataSetChanged();
        }
    }

    public List<BlendItem> getClassicItems() {
        // Loaded once; the BlankTemplate is inserted at index 0 only on that first load, so a list
        // of 20 becomes 21 with the blank first, and the loaded list must accept additions.
        if (classicItems == null) {
            classicItems = CollageAssets.loadClassicTemplates();
            classicItems.add(0, new BlankTemplate());
        }

        return classicItems;
    }

    public List<BlendItem> getGridItems() {
        if (gridItems == null) {
            gridItems = CollageAssets.loadGridTemplates();
        }

        return gridItems;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    protected void setupAds() {
        adHelper = new BannerAd(this, R.id.adv_ll);
    }

    /**
     * Called once from TemplateLayoutListener with the pager's measured size.
     */
    void layoutGrid(int vpWidth, int vpHeight) {
        if (vpWidth == 0 || vpHeight == 0) {
            return;
        }

        // Example: a 1080x700 pager gives a cell of 180 px, 3 rows and 18 items per page.
        int gridWidth = vpWidth / 6;
        int numOfRows = vpHeight / gridWidth;

        itemsPerPage = 6 * numOfRows;

        Logger.log("TemplateActivity",
                "numOfRows:" + numOfRows + " countPerPage:" + itemsPerPage);

        // A pager shorter than one cell yields 0 rows; it returns here, before any division by
        // itemsPerPage below.
        if (itemsPerPage == 0) {
            return;
        }

        gridItems = getGridItems();
        classicItems = getClassicItems();

        // Four padding widths come off the cell, for example 180 - 4 * 4 = 164 px when the padding
        // is 4 px; this becomes the thumbnail and loader size.
        gridWidth = gridWidth - 2 * 2 * getResources().getDimensionPixelSize(R.dimen.op_padding_width);
        // Every item in both lists must be a CurveState, or the loop throws ClassCastException.
        for (CurveState item : (List<CurveState>) (List) gridItems) {
            item.setSize(gridWidth);
        }
        for (CurveState item : (List<CurveState>) (List) classicItems) {
            item.setSize(gridWidth);
        }

        BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
        bitmapOpts.inPreferredConfig = Bitmap.Config.RGB_565;

        ThumbConfig cacheConfig =
                new ThumbConfig(this, "myopthumb1");
        // The thumbnail cache is given a quarter of its allowed budget.
        cacheConfig.setCachePercent(0.25f);
        imageLoader = new ThumbnailLoadTask(this, gridWidth, bitmapOpts);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheConfig);

        // Blend type 1 marks the grid pager and 2 the classic pager.
        CirclePageIndicator leftIndicator =
                setupPager(R.id.layout_grid_vp, R.id.indicator_grid, getGridItems().size(),
                        1);

        CirclePageIndicator rightIndicator =
                setupPager(R.id.layout_classic_vp, R.id.indicator_curve,
                        getClassicItems().size(), 2);

        // Page count is ceiling division, so 20 items at 18 per page gives 1 + 1 = 2 pages, while
        // 36 gives exactly 2.
        int leftPages =
                getGridItems().size() / itemsPerPage + (getGridItems().size() % itemsPerPage == 0 ? 0
                        : 1);
        int rightPages =
                getClassicItems().size() / itemsPerPage + (getClassicItems().size() % itemsPerPage == 0 ? 0
                        : 1);

        // The listeners are cross-wired: each pager's listener drives the other indicator and is
        // limited by the other pager's page count.
        leftIndicator.setOnPageChangeListener(new LeftPageSyncListener(this, rightPages, rightIndicator));

        rightIndicator.setOnPageChangeListener(new RightPageSyncListener(this, leftPages, leftIndicator));
    }

    private CirclePageIndicator setupPager(int vpId, int indicatorId,
                                                   int itemCount, int blendType) {
        ViewPager vp = findViewById(vpId);
        PhotoPagerAdapter adapter =
                new PhotoPagerAdapter(getSupportFragmentManager(), itemCount, blendType,
                        itemsPerPage);

        vp.setAdapter(adapter);
        CirclePageIndicator indicator =
                findViewById(indicatorId);
        indicator.setViewPager(vp);

        // Only the classic adapter is stored, so onResume refreshes only that pager.
        if (blendType == 2) {
            templateAdapter = adapter;
        }
        return indicator;
    }

    public void openTemplate(BlendItem item) {
        selectedItem = item;
        if (PermissionUtils.hasStoragePermission(this)) {

            // The item's order is its number of photo slots and sets the length of the path array
            // sent to the editor.
            int imageNum = ((CurveState) item).getOrder();

            int templateIndex = 0;
            Class<?> editorClass;
            // Blank, border and other templates map to editor keys 3, 2 and 1; the blank template
            // always uses index 0.
            if (item instanceof BlankTemplate) {
                editorClass = resolveActivityClass(3);
            } else if (item instanceof BorderStyle) {
                editorClass = resolveActivityClass(2);
                templateIndex = indexInGroup(classicItems, imageNum, item);
            } else {
                editorClass = resolveActivityClass(1);
                templateIndex = indexInGroup(gridItems, imageNum, item);
            }

            Intent intent = new Intent(this, editorClass);
            // The array holds imageNum null entries, leaving the editor to fill in the photo
            // paths.
            String[] filePaths = new String[imageNum];
            // A fresh .jpg name in the app's output directory becomes the editor's destination
            // path.
            File newOutput = new File(AppStorage.getInstance().getOutputDir(),
                    ToastUtils.newFileName()
                            + ".jpg");

            intent.putExtra("INTENT_PATHS", filePaths);
            intent.putExtra("INTENT_OUT_PATH", newOutput.getAbsolutePath());
            intent.putExtra("INTENT_TEMPLATE_INDEX", templateIndex);
            startActivityForResult(intent, 1);
        } else {
            PermissionUtils.requestStoragePermission(this, false);
        }
    }

    /**
     * Returns the target's position among items with the same order, so orders [2, 3, 2, 2] with
     * the target fourth give a group of three and index 2; a missing target gives 0.
     */
    protected int indexInGroup(List<BlendItem> items, int order, BlendItem target) {
        List<BlendItem> tempList = new ArrayList<BlendItem>();
        for (BlendItem bi : items) {
            if (((CurveState) bi).getOrder() == order) {
                tempList.add(bi);
            }
        }
        // indexOf compares with equals, so equal items in one group resolve to the first match.
        int idx = tempList.indexOf(target);
        if (idx == -1) {
            idx = 0;
        }
        return idx;
    }

    public void loadThumbnail(ImageView imageView, BlendItem item) {
        if (imageView != null) {
            if (item != null) {
                // The class name alone is the cache key, and BorderStyle items add their style
                // key, so two border styles never share one cached thumbnail.
                String key = item.getClass().getSimpleName();
                if (item instanceof BorderStyle) {
                    key += ((BorderStyle) item).getStyleKey();
                }
                // imageLoader must already exist, which means layoutGrid has run before any
                // thumbnail is requested.
                imageLoader.load(key, new Object[]{2, item}, imageView);
            }
        }
    }

    /**
     * Maps editor keys 1, 2 and 3 to activity classes; the base returns null for every key, so a
     * usable screen needs a subclass that overrides it.
     */
    protected Class<?> resolveActivityClass(int id) {
        return null;
    }
}
