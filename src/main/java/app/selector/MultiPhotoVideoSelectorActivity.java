/*
 * Lets the user pick photos and videos from two pager fragments. It hands them, in the order they
 * were picked, either to the caller or to a forwarded activity. On create it checks storage
 * permission, and only once permission is held does it read the launch intent, build the pager
 * and, for multi-pick actions, inflate a footer of picked thumbnails with a count button. Each
 * pick passes through shouldSelect, which enforces maxSelected and adds a footer thumbnail.
 * onSelectionChanged, called from the count button and through the fragment listener interface,
 * checks minSelected, fills in missing paths and calls deliverResult. The resultDelivered flag
 * blocks further picks and deliveries until onResume clears it.
 */
package app.selector;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.view.photoselector.MultiPhotoSelectorFragment;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corevideo.view.selector.SelectorPagerAdapter;

import app.photo.CorePhotoApp;
import app.ads.BannerAd;
import app.image.loader.ThumbnailLoadTask;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.media.video.prepare.MediaPreparer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiPhotoVideoSelectorActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, MultiPhotoSelectorFragment.OnPhotoSelectListener {
    private ViewPager viewpager;
    private Class<?> forwardActivity;
    private BannerAd adHelper;
    private ProgressBar busyProgressBar;
    private FrameLayout fragmentContainer;
    private String action;
    /**
     * Minimum pick count checked in onSelectionChanged; 0 when the intent gives none.
     */
    private int minSelected;

     /**
      * Upper pick limit checked in shouldSelect and shown after the slash on the count button; 15
      * by default.
      */
     int maxSelected;
     int screenWidth;
     int countButtonWidth;

     /**
      * Page 0 and page 1 are each cast to MultiPhotoSelectorFragment, and their selections are
      * summed or merged.
      */
     SelectorPagerAdapter pagerAdapter;

     Button footerCountButton;

     LinearLayout selectedContainer;
     HorizontalScrollView selectedScrollView;
    protected BitmapFactory.Options bitmapOptions;
    /**
     * Set once a result is handed off; while it is true, shouldSelect refuses picks and
     * onSelectionChanged returns at once.
     */
    boolean resultDelivered;

    /**
     * One listener is shared by every footer delete icon; each footer view carries its MediaItem
     * as its tag.
     */
    private View.OnClickListener deleteClickListener = new RemoveClickListener(this);
    /**
     * 统计已选中的图片和视频的个数
     *
     * @return 已选中的个数
     */
    final int getSelectedCount() {
        // The counts come straight from the fragments' current selections, so an item that
        // shouldSelect is still deciding on is not included.
        MultiPhotoSelectorFragment vidFrag = (MultiPhotoSelectorFragment) pagerAdapter.getItem(0);
        MultiPhotoSelectorFragment imgFrag = (MultiPhotoSelectorFragment) pagerAdapter.getItem(1);
        return (vidFrag.getSelectedPhotos().size() + imgFrag.getSelectedPhotos().size());
    }

    /**
     * 收集所有已选择的图片(图片和视频)
     *
     * @return 已选择的图片列表
     */
    private List<MediaItem> collectSelectedItems() {
        // Page 0 items are added first, then page 1, and the sort then orders them by ascending
        // selectTime so the result follows pick order across both pages.
        List<MediaItem> list = new ArrayList<>();
        MultiPhotoSelectorFragment vidFrag = (MultiPhotoSelectorFragment) pagerAdapter.getItem(0);
        MultiPhotoSelectorFragment imgFrag = (MultiPhotoSelectorFragment) pagerAdapter.getItem(1);
        // A null selection is skipped, so that page adds nothing.
        if (vidFrag.getSelectedPhotos() != null) {
            list.addAll(vidFrag.getSelectedPhotos());
        }
        if (imgFrag.getSelectedPhotos() != null) {
            list.addAll(imgFrag.getSelectedPhotos());
        }
        // 按时间顺序排序
        Collections.sort(list, (o1, o2) -> (int) (o1.selectTime - o2.selectTime));
        return list;
    }

    /**
     * 初始化广告
     */
    private void initAds() {
        adHelper = new BannerAd(this, R.id.adv_ll);
    }

    /**
     * 初始化TAB
     */
    private void setupTabs() {
        TabLayout tabs = findViewById(R.id.tab_layout);
        tabs.setupWithViewPager(viewpager);
    }

    /**
     * 检查Activity启动的Intent命令
     */
    @SuppressLint("SetTextI18n")
    private void handleIntent() {
        Intent intent = getIntent();
        // A missing action counts as plain multi-pick.
        action = intent.getAction() == null ? "ACTION_MULTIPLE_PICK" : intent.getAction();
        if (intent.getExtras() != null) {
            // Limits and the forward target are read only when extras exist; otherwise
            // forwardActivity stays null and the result goes back to the caller.
            minSelected = intent.getIntExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 0);
            maxSelected = intent.getIntExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 15);
            forwardActivity = (Class) intent.getSerializableExtra("ACTION_FORWARD_ACTIVITY");
        } else {
            minSelected = 0;
            maxSelected = 15;
        }

        // The pager must exist before setupTabs links the tab layout to it.
        initPager(action);
        setupTabs();
        busyProgressBar = findViewById(R.id.busy_pb);
        fragmentContainer = findViewById(R.id.fragment_fl);

        // contains also matches longer actions such as ACTION_MULTIPLE_PICK_FOR_VIDEO; for any
        // other action the footer is not inflated and its fields stay null.
        if (action.contains("ACTION_MULTIPLE_PICK")) {
            ViewStub stub = findViewById(R.id.multi_photo_bottom_vs);
            stub.setLayoutResource(R.layout.include_photo_selector_multi);
            View footer = stub.inflate();
            footerCountButton = footer.findViewById(R.id.footer_count_btn);
            selectedScrollView = footer.findViewById(R.id.footer_selected_hsv);
            selectedContainer = footer.findViewById(R.id.footer_selected_ll);
            selectedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new SizeListener(this));
            footerCountButton.setText("0 / " + maxSelected);
            // Tapping the count button tries to finish the selection through onSelectionChanged.
            footerCountButton.setOnClickListener(view -> onSelectionChanged());
        }
    }

    private void requestPermissionOrInit() {
        // Without storage permission, handleIntent waits until onRequestPermissionsResult sees the
        // grant, so until then the pager and footer do not exist.
        if (PermissionUtils.hasStoragePermission(MultiPhotoVideoSelectorActivity.this)) {
            handleIntent();
        } else {
            PermissionUtils.requestStoragePermission(MultiPhotoVideoSelectorActivity.this, true);
        }
    }

    @Override
    public void onSelectionChanged() {
        if (resultDelivered) {
            return;
        }
        List<MediaItem> selectedMediaItems = collectSelectedItems();
        List<MediaItem> items = new ArrayList<>();
        if (action.contains("ACTION_MULTIPLE_PICK")) {
            // For example, with minSelected 2 and only one pick, a toast is shown and nothing is
            // delivered.
            if (selectedMediaItems.size() < minSelected) {
                ToastUtils.showToast(MultiPhotoVideoSelectorActivity.this, getString(R.string.str_min_selected_photos, minSelected));
                return;
            }
            boolean hasPhoto = false;
            for (MediaItem mi : selectedMediaItems) {
                // An item without a path gets one resolved from its MediaStore uri.
                if (mi.path == null) {
                    mi.path = FileUtils.getPath(this, getMediaUri(mi));
                }
                // mediaType 0 is the image kind, matching getMediaUri.
                if (mi.mediaType == 0) {
                    hasPhoto = true;
                }
                items.add(mi);
            }

            boolean needPrepare = action.contains("ACTION_MULTIPLE_PICK_FOR_VIDEO");
            // Only picks for a video action that include a photo go through MediaPreparer; the
            // busy view stays up, and delivery happens on the UI thread once its callback runs.
            if (hasPhoto && needPrepare) {
                showBusy();
                MediaPreparer.prepare(this, items, () -> runOnUiThread(() -> deliverResult(items)));
                return;
            }
        } else {
            // Outside multi-pick, only a single selection is delivered; with zero or several,
            // items stays empty and deliverResult does nothing.
            if (selectedMediaItems.size() == 1) {
                MediaItem mi = selectedMediaItems.get(0);
                if (mi.path == null) {
                    mi.path = FileUtils.getPath(this, getMediaUri(mi));
                }
                items.add(mi);
                selectedMediaItems.clear();
            }
        }

        deliverResult(items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 101 is the request code deliverResult uses for the forwarded activity; when that
            // activity reports done, the flag is passed on to this activity's caller and this
            // activity closes too.
            if (requestCode == 101) { // finish from child activity
                if (data != null && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_DONE_TO_FINISH", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (requestCode == 1001) {
                // A 1001 result adds the returned item's file path to page 0 through addPaths.
                Uri photoUri = data.getData();
                if (photoUri != null) {
                    String path = FileUtils.getPath(this, photoUri);
                    MultiPhotoSelectorFragment vidFrag = (MultiPhotoSelectorFragment) pagerAdapter.getItem(0);
                    Logger.log("MultiPhotoVideoSelectorActivity", "onActivityResult() path:" + path);
                    if (path != null) {
                        vidFrag.addPaths(1, new String[]{path});
                    }
                }
            }
        } else {
            // Only results that are not OK reach the superclass; OK results with any other request
            // code are dropped.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Before permission is granted the pager is not built, so back simply closes the activity.
        if (pagerAdapter == null || viewpager == null) {
            finish();
            return;
        }
        MultiPhotoSelectorFragment frag = (MultiPhotoSelectorFragment) pagerAdapter.getItem(viewpager.getCurrentItem());
        // The current page's fragment decides: true lets the default back action run, while false
        // keeps the activity open and resets the title.
        if (frag.handleBackPressed()) {
            super.onBackPressed();
        } else {
            setTitle(R.string.app_name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo_video_selector);
        screenWidth = CorePhotoApp.getScreenWidth(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        bitmapOptions = new BitmapFactory.Options();
        // RGB_565 decodes without alpha, at two bytes per pixel.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Ads are set up whether or not permission has been granted yet.
        requestPermissionOrInit();
        initAds();
    }

    @Override
    protected void onDestroy() {
        if (adHelper != null) {
            adHelper.destroy();
            adHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes through the same back handling, and every item returns true.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results are ignored; permission is checked again, and once granted,
        // handleIntent runs through requestPermissionOrInit.
        if (PermissionUtils.hasStoragePermission(this)) {
            requestPermissionOrInit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back, for example from the forwarded activity, clears the busy view and allows
        // new picks and deliveries.
        hideBusy();
        resultDelivered = false;
    }

    private void deliverResult(List<MediaItem> items) {
        // An empty list delivers nothing and leaves resultDelivered unchanged.
        if (items.size() > 0) {
            resultDelivered = true;
            showBusy();
            Intent intent = new Intent();
            // The cast holds because both callers pass an ArrayList built in onSelectionChanged.
            intent.putParcelableArrayListExtra("INTENT_IMAGE_MODELS", (ArrayList<MediaItem>) items);
            // With a forward target the picks go to that activity and this one waits for request
            // 101; without one they go back to the caller.
            if (forwardActivity != null) {
                intent.setClass(this, forwardActivity);
                startActivityForResult(intent, 101);
            } else {
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 显示进度条
     */
    protected void showBusy() {
        if (busyProgressBar != null)
            busyProgressBar.setVisibility(View.VISIBLE);

        // Fades the pages to 0.1 alpha behind the progress bar; hideBusy restores 1.0.
        if (fragmentContainer != null)
            fragmentContainer.animate().alpha(0.1f);
    }

    /**
     * @param model A photo or video model
     * @return The photo or video uri
     */
    protected Uri getMediaUri(MediaItem model) {
        // Appends the item id to a content uri; for example, image id 42 goes under the images
        // external content uri, and any mediaType other than 0 uses the video table.
        if (model.mediaType == 0) {
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(model.id));
        } else {
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(model.id));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean shouldSelect(MediaItem item, ThumbnailLoadTask imageLoader) {
        // disable selection when the result has been delivered
        if (resultDelivered) {
            return false;
        }

        // A pick is accepted while the current count is below maxSelected; with maxSelected 15, a
        // count of 14 accepts the item and shows 15 / 15, while a count of 15 shows a toast and
        // refuses.
        int count = getSelectedCount();
        if (count < maxSelected) {
            // Add square image view to HorizontalScrollView
            View view = LayoutInflater.from(selectedContainer.getContext()).inflate(R.layout.item_selector_footer_photo, null);
            // The item is stored as the view's tag for the shared delete listener.
            view.setTag(item);
            ImageView deleteIv = view.findViewById(R.id.item_selector_delete_iv);
            deleteIv.setOnClickListener(deleteClickListener);
            ImageView imageView = view.findViewById(R.id.item_selector_footer_iv);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The thumbnail is a square of 70% of the scroll view height; for example, 100 px
            // gives 70.
            int width = selectedScrollView.getHeight();
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = params.height = (int) (width * 0.7);
            imageView.setLayoutParams(params);

            ImageView videoIconIv = view.findViewById(R.id.item_selector_video_iv);
            // mediaType 1 loads with kind 1 and shows the video icon; anything else loads with
            // kind 0 and hides the icon.
            if (item.mediaType == 1) {
                imageLoader.load(String.valueOf(item.id), new Object[]{ 1, item }, imageView);
                videoIconIv.setVisibility(View.VISIBLE);
            } else {
                imageLoader.load(String.valueOf(item.id), new Object[]{ 0, item }, imageView);
                videoIconIv.setVisibility(View.GONE);
            }

            selectedContainer.addView(view);

            ViewTreeObserver vto = selectedContainer.getViewTreeObserver();
            // SlideInListener receives the new view and runs on the container's layout passes.
            vto.addOnGlobalLayoutListener(new SlideInListener(this, view));

            // The fragments have not counted this item yet, so one is added for the button text.
            count++;
            if (footerCountButton != null) {
                footerCountButton.setText(count + " / " + maxSelected);
            }
            // true tells the calling fragment to mark the item as selected.
            return true;
        } else {
            ToastUtils.showToast(MultiPhotoVideoSelectorActivity.this, getString(R.string.str_exceed_max_selected_photos, maxSelected));
            return false;
        }
    }

    protected void hideBusy() {
        if (busyProgressBar != null) busyProgressBar.setVisibility(View.GONE);
        if (fragmentContainer != null) fragmentContainer.animate().alpha(1.0f);
    }

    /**
     * 初始化图片选择器
     */
    private void initPager(String action) {
        /// 初始化图片选择器
        pagerAdapter = new SelectorPagerAdapter(this, getSupportFragmentManager(), action, this);

        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side alive off screen.
        viewpager.setOffscreenPageLimit(4);
        viewpager.addOnPageChangeListener(this);
    }

    /**
     * The page change callbacks are empty; page switches need no work here.
     */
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
