/*
 * Hosts a photo grid fragment and turns the user's picks into file paths that are returned to the
 * caller, forwarded to another activity or sent to a collage screen. Storage permission gates
 * setupFromIntent, which reads limits from the intent, adds the fragment and inflates a footer or
 * header that fits the action. The fragment asks shouldSelect before each pick and calls
 * onSelectionChanged, which leads to submitSelection and then finishWithPaths. The busy flag,
 * raised when a result or collage is launched and cleared in onResume, blocks further picks and
 * submits meanwhile. getCollageClass returns null here and is protected so that it can be
 * overridden.
 */
package app.photo;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.BannerAd;
import app.image.loader.ThumbnailLoadTask;
import app.selector.storage.AppStorage;
import com.velsavex.squarevideo.R;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.view.photoselector.MultiPhotoSelectorFragment;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiPhotoSelectorActivity extends AppCompatActivity implements MultiPhotoSelectorFragment.OnPhotoSelectListener {
    protected MultiPhotoSelectorFragment gridFragment;

    /**
     * Lower bound on selected photos for a multi-pick submit or collage; 0 unless the intent extra
     * sets it.
     */
    private int minNum;
    /**
     * Upper bound enforced in shouldSelect; 15 unless the intent extra sets it.
     */
    int maxNum;

    /**
     * Intent action, defaulting to "ACTION_MULTIPLE_PICK"; setupFromIntent matches it with equals,
     * but submitSelection uses contains, so "ACTION_MULTIPLE_PICK_FOR_COLLAGE" also takes the
     * multi-path branch there.
     */
    private String action;

    LinearLayout footerLayout;
    HorizontalScrollView selectedScroll;

    Button countButton;
    TextView headerCountView;
    private ProgressBar progressBar;
    private FrameLayout fragmentContainer;

    /**
     * Only reset to 0 in the collage branch of setupFromIntent, where it seeds the header text "0
     * / max".
     */
    int selectedCount;

    int screenWidth;
    private String specificFolder;

    /**
     * Set by finishWithPaths and startCollage and cleared in onResume; while true,
     * submitSelection, onCollageBtnClick and shouldSelect do nothing.
     */
    boolean busy;
    /**
     * When the intent names a class, the paths go to it with request 101 instead of back to the
     * caller.
     */
    protected Class<?> forwardActivity;

    private BannerAd adBanner;
    /**
     * Set after a gallery pick so the next onResume, which runs after onActivityResult, leaves the
     * progress overlay that the submit shows.
     */
    protected boolean skipResumeReload;

    /**
     * One shared listener for every footer delete icon; each footer child is tagged with its
     * MediaItem.
     */
    private View.OnClickListener deleteClickListener = new SelectedItemRemoveListener(this);

    private void initAdBanner() {
        adBanner = new BannerAd(this, R.id.adv_ll);
    }


    /**
     * Also re-entered from onRequestPermissionsResult once permission is granted, so
     * setupFromIntent runs only with storage access.
     */
    private void requestPermissionOrStart() {
        if (PermissionUtils.hasStoragePermission(this)) {
            setupFromIntent();
        } else {
            PermissionUtils.requestStoragePermission(this, true);
        }
    }

    /**
     * A null item path is rebuilt from the MediaStore id, and items that still resolve to null are
     * dropped. An empty list makes finishWithPaths a no-op, so nothing happens and busy stays
     * false.
     */
    private void submitSelection() {
        if (busy) {
            return;
        }

        List<MediaItem> items = gridFragment.getSelectedPhotos();
        List<String> paths = new ArrayList<>();

        if (action.contains("ACTION_MULTIPLE_PICK")) {
            // With minNum 2 and one item selected, a toast names the minimum and no result is
            // sent.
            if (items.size() < minNum) {
                ToastUtils.showToast(this, getString(R.string.str_min_selected_photos, minNum));
                return;
            }

            for (MediaItem item : items) {
                String path = item.path;
                if(path == null) {
                    path = FileUtils.getPath(this, buildPhotoUri(item));
                }
                if(path != null) {
                    paths.add(path);
                }
            }
        } else {
            // Single-pick mode submits only when exactly one item is selected; with zero or
            // several, paths stays empty and finishWithPaths does nothing.
            if (items.size() == 1) {
                MediaItem item = items.get(0);
                String path = item.path;
                if(path == null) {
                    path = FileUtils.getPath(this, buildPhotoUri(item));
                }
                if(path != null) {
                    paths.add(path);
                }
                // Clears the list that getSelectedPhotos returned after its one path has been
                // taken.
                items.clear();
            }
        }

        finishWithPaths(paths);
    }

    @Override
    public void onSelectionChanged() {
        submitSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Passes the finish flag on to this activity's caller, so a chain of screens
                    // can close together.
                    if (data != null && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_DONE_TO_FINISH", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;

                case 102: //photo selected from gallery
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        String path = FileUtils.getPath(this, selectedImage);
                        Logger.log(MultiPhotoSelectorActivity.class.getSimpleName(), "onActivityResult() path:" + path);
                        if (path != null && gridFragment != null) {
                            skipResumeReload = true;
                            gridFragment.addPaths(0, new String[]{path});
                            onSelectionChanged();
                        }
                    }
                    break;

                case 103: //multiple photos selected
                    ClipData clipData = data.getClipData();
                    if (clipData != null && clipData.getItemCount()>0) {
                        String[] uris = new String[clipData.getItemCount()];
                        for (int i=0; i<uris.length; i++) {
                            // A URI that FileUtils cannot resolve leaves a null entry in the array
                            // given to addPaths.
                            uris[i] = FileUtils.getPath(this, clipData.getItemAt(i).getUri());
                        }

                        if (gridFragment != null) {
                            gridFragment.addPaths(0, uris);
                            onSelectionChanged();
                        }
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (gridFragment != null) {
            if (gridFragment.handleBackPressed()) {
                super.onBackPressed();
            } else {
                setTitle(R.string.app_name);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Needs at least minNum picks. The clicked button's id picks the collage type: grid is 1, free
     * is 3, and curve is 2 unless there are more than 9 photos. For example, 10 photos with the
     * curve button launch type 1.
     */
    public void onCollageBtnClick(View view) {
        if (busy) {
            return;
        }

        List<MediaItem> items = gridFragment.getSelectedPhotos();
        if (items.size() >= minNum) {
            String[] paths = new String[items.size()];
            int index = 0;
            for (MediaItem item : items) {
                String path = item.path;
                if(path != null) {
                    paths[index++] = path;
                } else {
                    // Same MediaStore lookup as buildPhotoUri; a path that stays null is still
                    // stored in the array.
                    path = FileUtils.getPath(this, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(item.id)));
                    paths[index++] = path;
                }
            }
            if (view.getId() == R.id.btn_grid_collage) {
                startCollage(paths, getCollageClass(1));
            } else if (view.getId() == R.id.btn_curve_collage) {
                if (paths.length > 9) {
                    startCollage(paths, getCollageClass(1));
                } else {
                    startCollage(paths, getCollageClass(2));
                }
            } else if (view.getId() == R.id.btn_free_collage) {
                startCollage(paths, getCollageClass(3));
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.str_min_selected_photos, minNum));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo_selector);
        screenWidth = CorePhotoApp.getScreenWidth(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        requestPermissionOrStart();

        initAdBanner();
    }

    @Override
    protected void onDestroy() {
        if (adBanner != null) {
            adBanner.destroy();
            adBanner = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (gridFragment != null) {
                if (!gridFragment.handleBackPressed()) {
                    setTitle(R.string.app_name);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.hasStoragePermission(this)) {
            requestPermissionOrStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag holds for one resume only. Every other resume hides the overlay shown by
        // openGallery, finishWithPaths or startCollage.
        if (skipResumeReload) {
            skipResumeReload = false;
        } else {
            hideProgress();
        }

        // With a folder extra present, handleBackPressed runs on each resume and its result is
        // ignored.
        if (gridFragment!=null && specificFolder!=null) {
            gridFragment.handleBackPressed();
        }

        // Re-enables selection and submits when the user returns from a forwarded or collage
        // screen.
        busy = false;
    }

    @SuppressLint("SetTextI18n")
    protected void setupFromIntent() {
        Intent intent = getIntent();
        action = intent.getAction() != null ? intent.getAction() : "ACTION_MULTIPLE_PICK";

        if (intent.getExtras() != null) {
            minNum = intent.getIntExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 0);
            maxNum = intent.getIntExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 15);
            specificFolder = intent.getStringExtra("ACTION_SPECIFIC_FOLDER");
            forwardActivity = (Class<?>) intent.getSerializableExtra("ACTION_FORWARD_ACTIVITY");
        } else {
            minNum = 0;
            maxNum = 15;
        }

        progressBar = findViewById(R.id.busy_pb);
        fragmentContainer = findViewById(R.id.fragment_fl);

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ACTION", action);
        if (specificFolder != null && !"".equals(specificFolder)) {
            bundle.putString("EXTRA_SPECIFIC_PATH", specificFolder);
        }
        createFragment(bundle);

        gridFragment.setOnPhotoSelectListener(this);

        Logger.log(MultiPhotoSelectorActivity.class.getSimpleName(), "maxNumOfSelected:" + maxNum);

        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_fl, gridFragment);
        ft.commit();

        // Plain multi-pick gets a footer strip and a count button that submits. Collage pick gets
        // a strip and a header counter. Any other action gets a header that opens the system
        // gallery instead of a footer.
        if (action.equals("ACTION_MULTIPLE_PICK")) {
            ViewStub stub = findViewById(R.id.multi_photo_bottom_vs);
            stub.setLayoutResource(R.layout.include_photo_selector_multi);
            View inflatedView = stub.inflate();

            countButton = inflatedView.findViewById(R.id.footer_count_btn);
            selectedScroll = inflatedView.findViewById(R.id.footer_selected_hsv);
            footerLayout = inflatedView.findViewById(R.id.footer_selected_ll);
            selectedScroll.getViewTreeObserver().addOnGlobalLayoutListener(new SelectorLayoutListener(this));
            countButton.setText("0 / " + maxNum);
            // The button text starts at "0 / max", and shouldSelect updates it.
            countButton.setOnClickListener(v -> onSelectionChanged());
        } else if (action.equals("ACTION_MULTIPLE_PICK_FOR_COLLAGE")) {
            ViewStub stub = findViewById(R.id.multi_photo_bottom_vs);
            stub.setLayoutResource(R.layout.include_photo_select_multi_collage);
            View inflatedView = stub.inflate();

            selectedScroll = inflatedView.findViewById(R.id.footer_selected_hsv);
            footerLayout = inflatedView.findViewById(R.id.footer_selected_ll);

            selectedCount = 0;

            headerCountView = findViewById(R.id.header_count_tv);
            headerCountView.setVisibility(View.VISIBLE);
            headerCountView.setText(selectedCount + " / " + maxNum);
        } else {
            View headerView = findViewById(R.id.header_gallery);
            headerView.setVisibility(View.VISIBLE);
            headerView.setOnClickListener(v -> openGallery());
        }
    }

    /**
     * The progress overlay is shown before launching; the result arrives as request 102 in
     * onActivityResult. KitKat and later use the document picker, and older versions use a chooser
     * over GET_CONTENT.
     */
    public void openGallery() {
        showProgress();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 102);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the exception is only logged, and the overlay stays until the next
            // onResume hides it.
            Crashlytics.logException(e);
        }
    }

    /**
     * The null checks matter because these views are looked up only in setupFromIntent, which has
     * not run while permission is pending.
     */
    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (fragmentContainer != null) {
            fragmentContainer.animate().alpha(1.0f);
        }
    }

    /**
     * Dims the grid to 10% opacity behind the spinner; hideProgress restores it to full opacity.
     */
    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (fragmentContainer != null) {
            fragmentContainer.animate().alpha(0.1f);
        }
    }

    /**
     * Protected hook; an override must still assign gridFragment, which setupFromIntent uses right
     * after this call.
     */
    protected void createFragment(Bundle bundle) {
        gridFragment = new MultiPhotoSelectorFragment();
        gridFragment.setArguments(bundle);
    }

    /**
     * Appends the item id to the external images content URI; id 42 gives that URI followed by
     * "/42".
     */
    protected Uri buildPhotoUri(MediaItem item) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(item.id));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean shouldSelect(MediaItem item, ThumbnailLoadTask thumbnailLoader) {
        if (busy) {
            return false;
        }

        int currentCount = gridFragment.getSelectedPhotos().size();
        if (currentCount < maxNum) {
            // Only the two multiple-pick actions that setupFromIntent names have a footer strip.
            if (footerLayout == null) return true;
            LayoutInflater inflater = LayoutInflater.from(footerLayout.getContext());
            View childView = inflater.inflate(R.layout.item_selector_footer_photo, null);
            // The tag lets the shared delete listener find which item a footer child stands for.
            childView.setTag(item);
            ImageView deleteView = childView.findViewById(R.id.item_selector_delete_iv);
            deleteView.setOnClickListener(deleteClickListener);

            ImageView ivPhoto = childView.findViewById(R.id.item_selector_footer_iv);
            ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

            loadThumbnail(thumbnailLoader, item, ivPhoto);

            int height = selectedScroll.getHeight();
            ViewGroup.LayoutParams photoParams = ivPhoto.getLayoutParams();
            // The compound assignment truncates to int, so a strip 101 pixels high gives a
            // 70-pixel square thumbnail.
            height *= 0.7;
            photoParams.height = height;
            photoParams.width = height;

            ivPhoto.setLayoutParams(photoParams);
            footerLayout.addView(childView);

            footerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new SelectorSlideInListener(MultiPhotoSelectorActivity.this, childView));

            currentCount++;
            if (countButton != null) {
                countButton.setText(currentCount + " / " + maxNum);
            }
            if (headerCountView != null) {
                headerCountView.setText(currentCount + " / " + maxNum);
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.str_exceed_max_selected_photos, maxNum));
            return false;
        }
        return true;
    }

    protected void loadThumbnail(ThumbnailLoadTask thumbnailLoader, MediaItem item, ImageView target) {
        // The item id as a string is the load key, and the array 0 plus the item is passed as
        // extra arguments.
        thumbnailLoader.load(String.valueOf(item.id), new Object[]{0, item}, target);
    }

    /**
     * Converts the list to the "INTENT_PATHS" string array. Either it starts forwardActivity with
     * request 101, whose answer returns through onActivityResult, or it returns the array to the
     * caller and finishes.
     */
    private void finishWithPaths(List<String> paths) {
        if (paths.size() > 0) {
            busy = true;
            showProgress();
            Intent data = new Intent();
            String[] array = new String[paths.size()];
            paths.toArray(array);
            data.putExtra("INTENT_PATHS", array);
            if (forwardActivity != null) {
                data.setClass(this, forwardActivity);
                startActivityForResult(data, 101);
            } else {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Names the output file from ToastUtils.newFileName plus ".jpg" in the app output directory.
     * Request 101 is used, so the collage screen's answer is handled like a forward.
     */
    private void startCollage(String[] paths, Class<?> collageActivityClz) {
        if (paths !=null && paths.length>0) {
            busy = true;
            showProgress();

            Intent intent = new Intent(this, collageActivityClz);
            File collageOutputFile = new File(AppStorage.getInstance().getOutputDir(), ToastUtils.newFileName() + ".jpg");
            intent.putExtra("INTENT_OUT_PATH", collageOutputFile.getAbsolutePath());
            intent.putExtra("INTENT_PATHS", paths);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Maps type 1, 2 or 3 to a collage activity; this class returns null for every type.
     */
    protected Class<?> getCollageClass(int type) {
        return null;
    }
}
