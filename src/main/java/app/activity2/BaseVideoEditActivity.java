/*
 * A base activity for a video editing screen. It shows a GL preview with overlays on top, an
 * editor panel whose fragment changes with the toolbar buttons, and a step that hands the result
 * to another activity for output. onCreate checks storage permission, then reads the intent
 * extras, builds the views and toolbar, and creates the editor fragments. initViews inserts
 * videoView into the container, so videoView must be set before that runs. Selecting a text or
 * sticker overlay moves the rotate and remove handles to its corners, and touches on those handles
 * scale, rotate or delete it. Done passes the output size, overlay snapshots and output path to
 * the started activity.
 */
package app.activity2;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.activity.callback.BackPressListener;
import app.activity.fragment.ActivityGridFragment;
import app.activity.fragment.GridBaseFragment;
import app.activity.fragment.LibraryGridFragment;
import app.activity.fragment.MenuFragment;
import app.overlay.trim.OverlayTrimActivity;
import app.overlay.trim.OverlayTrimFragment;
import app.media.model.params.ClipParams;
import app.media.model.params.ClipSnapshot;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;
import app.selector.storage.AppStorage;

import app.photo.CorePhotoApp;
import app.ads.BannerAd;
import app.activity.fragment.StickerPickerFragment;
import app.blend.callback.BlendListener;
import app.blend.item.BlendItem;
import app.blend.item.ImageOverlay;
import app.filter.gl.RotatedImageFilter;
import app.filter.gl.RotatedLabelFilter;
import app.blend.source.ZoomablePageView;
import editor.gl.BaseOverlayGLSV;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.OptionsFactory;
import com.velsavex.corephoto.support.PermissionUtils;
import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.view.MessageDialog;
import com.velsavex.corevideo.view.ResolutionDialog;
import com.velsavex.corevideo.view.progress.BaseProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * Several BlendListener callbacks post their work through runOnUiThread, so they can be called
 * from any thread.
 */
public class BaseVideoEditActivity extends AppCompatActivity implements BlendListener {
    private final static String TAG = "BaseVideoUIActivity";
    /**
     * Matched in onActivityResult to recognise the result of the activity started by
     * startGeneration.
     */
    private final static int REQUEST_CODE_GENERATE = 102;
    /**
     * Width-to-height ratio chosen in the ratio fragment; it starts at 1.0 (square). onReset
     * applies it to the preview and enables overlay rotation only when it is exactly 1.
     */
    private float aspectRatio = 1.0f;
    /**
     * Effect list built in readIntentExtras; its first entry becomes the initial selectedItem.
     */
    private List<BlendItem> items;
    protected BlendItem selectedItem;
    /**
     * Time of the last text or sticker pick; onBtnClick ignores done taps within 1500 ms of it.
     */
    private long lastClickTime;
    /**
     * Taken from the intent or generated in the app output directory. startGeneration replaces it
     * with a fresh name in the same directory after each use, so a later run writes a different
     * file.
     */
    protected String outputPath;
    private BannerAd adsHelper;
    private ResolutionDialog resolutionDialog;
    /**
     * Blocks a second startGeneration until onResume clears it on return to this screen.
     */
    private boolean isGenerated;
    private boolean fromOtherApp;
    protected Toolbar toolbar;
    protected View toolbarCustomView;
    protected TextView toolbarActionText;
    protected View backButton;
    protected int videoWidth;
    protected int videoHeight;
    protected ImageView playView;
    private ImageView pauseView;
    protected ImageView replayView;
    protected int previewWidth;
    protected int previewHeight;
    protected boolean isReplaying;
    protected BaseProgressView progressView;
    protected ViewGroup rootLayout;
    protected ViewGroup videoContainer;
    protected BaseOverlayGLSV videoView;
    protected Fragment defaultFragment;
    protected Fragment filterFragment;
    protected Fragment currentFragment;
    /**
     * Context that starts with TAG, is extended by readIntentExtras and showInvalidVideoDialog,
     * and is sent with every logError report.
     */
    protected StringBuilder logBuilder;

    /**
     * LibraryGridFragment whose selections go to onItemChanged to change the preview ratio.
     */
    private Fragment ratioFragment;

    /**
     * Editor panel fragment shown while a text or sticker overlay is selected; onSourceChanged
     * loads the overlay's range into it.
     */
    private OverlayTrimFragment itemEditFragment;

    /**
     * Placed full-screen in full_fl by showTextPicker; its listener forwards the chosen path to
     * onPathReady.
     */
    private OverlayTrimActivity textFragment;
    private StickerPickerFragment stickerFragment;
    /**
     * Uses the measured size of videoView, so it is only meaningful after layout; a 1080x720
     * preview gives 1.5.
     */
    private float getPreviewAspectRatio() {
        return videoView.getWidth() * 1.0f / videoView.getHeight();
    }

    /**
     * The banner appears only on tall screens: 1080x2160 gives 2.0 and shows it, while 1080x1920
     * gives 1.78 and leaves adsHelper null, which onDestroy checks for.
     */
    private void showBannerAd() {
        int sWidth = CorePhotoApp.getScreenWidth(this);
        int sHeight = CorePhotoApp.getScreenHeight(this);
        Logger.log(TAG, "sWidth:" + sWidth + " sHeight:" + sHeight);
        float wcRatio = sHeight * 1.0f / sWidth;

        if (wcRatio >= 2.0f) {
            ViewGroup adv_ll = findViewById(R.id.adv_ll);
            adv_ll.setVisibility(View.VISIBLE);
            adsHelper = new BannerAd(BaseVideoEditActivity.this, adv_ll);
        }

    }

    /**
     * The ViewSizer listener is registered before addVideoView runs, so it sees the container's
     * layout passes.
     */
    private void observeLayout() {
        ViewTreeObserver treeObserver = videoContainer.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewSizer(this));
    }

    /**
     * If permission is missing it requests it, and onRequestPermissionsResult calls back here once
     * it is granted. readIntentExtras must run before initViews and initEditors because it fills
     * items, selectedItem and outputPath. Invalid input shows a dialog whose OK finishes the
     * activity.
     */
    private void initVideoSource() {
        if (PermissionUtils.hasStoragePermission(this)) {
            readIntentExtras(getIntent());
            if (isInputValid()) {
                initViews();
                initEditors();
            } else {
                showInvalidVideoDialog(new Exception("Input Video is not Valid."));
            }
        } else {
            PermissionUtils.requestStoragePermission(this, true);
        }
    }

    /**
     * One dialog instance is reused, and the isAdded check stops it being shown a second time
     * while it is already on screen.
     */
    private void showResolutionDialog() {
        if (resolutionDialog == null) resolutionDialog = new ResolutionDialog();
        if (!resolutionDialog.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            resolutionDialog.show(fm, "2");
        }
    }

    /**
     * Each sticker and text overlay is copied into a ClipSnapshot parcelable under its own key. A
     * null or empty list adds no extra, so with the default getters returning null, nothing is
     * added.
     */
    private void putStickerExtras(Intent startIntent) {
        List<StickerOverlay> allStickers = getStickerItems();
        if (allStickers != null && allStickers.size() > 0) {
            ArrayList<ClipSnapshot> extraStickers = new ArrayList<>();
            for (ZoomablePageView info : allStickers) {
                extraStickers.add(new ClipSnapshot(info));
            }
            startIntent.putParcelableArrayListExtra("INTENT_STICKERS", extraStickers);

        }
        List<TextOverlay> texts = getTextItems();
        if (texts != null && texts.size() > 0) {
            ArrayList<ClipSnapshot> extras = new ArrayList<>();
            for (ZoomablePageView info : texts) {
                extras.add(new ClipSnapshot(info));
            }
            startIntent.putParcelableArrayListExtra("INTENT_TEXTS", extras);

        }
    }

    /**
     * The short side is set to 1080 or 720, and the long side is scaled by the preview ratio. A
     * preference value ending in "0" picks 1080, and the default "1" picks 720. For example, a 1.5
     * landscape preview at 720 gives 1080x720, and a 0.5625 portrait preview at 1080 gives
     * 1080x1920.
     */
    private void putVideoSizeExtras(Intent startIntent) {
        float previewRatio = getPreviewAspectRatio();
        PreferenceStore db = PreferenceStore.peekInstance();
        //0:1080,1:720
        int standardWidth = db.getString("PREF_OUTPUT_VIDEO_RESO", "1").endsWith("0") ? 1080:720;

        if (previewRatio > 1.0f) {
            videoHeight = standardWidth;
            videoWidth = (int) (videoHeight * previewRatio);
        } else if (previewRatio < 1.0f) {
            videoWidth = standardWidth;
            videoHeight = (int) (videoWidth / previewRatio);
        } else {
            videoWidth = standardWidth;
            videoHeight = standardWidth;
        }

            // Odd sizes are rounded up by one so both dimensions are even; a computed width of
            // 1279 becomes 1280.
            if (videoWidth % 2 != 0) {
                videoWidth++;
            }

            if (videoHeight % 2 != 0) {
                videoHeight++;
            }

        Logger.log(TAG, "videoWidth:" + videoWidth + " videoHeight:" + videoHeight);
        startIntent.putExtra("INTENT_VIDEO_WIDTH", videoWidth);
        startIntent.putExtra("INTENT_VIDEO_HEIGHT", videoHeight);
    }

    /**
     * Builds the views in order: handles and their touch listeners, then the toolbar, then the
     * layout observer, then the video view, then the banner.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        backButton = findViewById(R.id.back_btn);
        rootLayout = findViewById(R.id.root_rl);
        videoContainer = rootLayout.findViewById(R.id.video_rl);
        progressView = findViewById(R.id.play_pb);
        playView = videoContainer.findViewById(R.id.play_iv);
        replayView = videoContainer.findViewById(R.id.replay_iv);
        if (replayView != null) {
            replayView.setVisibility(View.GONE);
        }
        pauseView = videoContainer.findViewById(R.id.pause_iv);

        rotateHandle = findViewById(R.id.overlay_handle_rotate);
        removeHandle = findViewById(R.id.overlay_handle_remove);

        rotateHandle.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHider(this));
        // Touches on the rotate handle scale and rotate the selected overlay; any touch on the
        // remove handle deletes it.
        rotateHandle.setOnTouchListener((view, motionEvent) -> onRotateTouch(motionEvent));
        removeHandle.setOnTouchListener((view, motionEvent) -> onRemoveTouch(motionEvent));

        initToolbar();
        observeLayout();
        addVideoView();

        showBannerAd();
    }

    /**
     * Hook that only logs here.
     */
    protected void onPreviewSizeFixed() {
        Logger.log(TAG, "onPreviewSizeFixed previewWidth:" + previewWidth);
    }

    /**
     * Paused state: the play and replay icons are shown and the pause icon is hidden. Each view
     * may be absent from the layout, hence the null checks.
     */
    protected void showPausedState() {
        Logger.log(TAG, "pause()");
        if (playView != null) playView.setVisibility(View.VISIBLE);
        if (replayView != null) replayView.setVisibility(View.VISIBLE);
        if (pauseView != null) pauseView.setVisibility(View.GONE);

    }

    /**
     * Default accepts every input; returning false makes initVideoSource show the invalid-video
     * dialog instead of building the screen.
     */
    protected boolean isInputValid() {
        return true;
    }

    protected void showPlayingState() {
        Logger.log(TAG, "play()");
        if (playView != null) playView.setVisibility(View.GONE);
        if (replayView != null) replayView.setVisibility(View.GONE);
        if (pauseView != null) pauseView.setVisibility(View.VISIBLE);
    }

    /**
     * Returning false makes the done action do nothing.
     */
    protected boolean canGenerate() {
        return true;
    }

    /**
     * The PREF_ALWAYS_ASK_RESO preference defaults to true, so the resolution dialog is shown
     * unless the user turned it off. Otherwise generation starts at once with a bare intent.
     */
    protected void onDoneRequested() {
        if (!canGenerate()) return;
        PreferenceStore db = PreferenceStore.peekInstance();

        boolean alwaysAskReso = db.getBoolean("PREF_ALWAYS_ASK_RESO", true);

        if (alwaysAskReso) showResolutionDialog();
        else startGeneration(new Intent());
    }

    /**
     * showPlayingState runs after resetPlayState, so the pause icon ends visible and play and
     * replay end hidden.
     */
    protected void replayVideo() {
        Logger.log(TAG, "replay()");
        resetPlayState();
        showPlayingState();
        isReplaying = true;
    }

    protected void resetPlayState() {
        Logger.log(TAG, "reset()");
        if (pauseView != null) pauseView.setVisibility(View.GONE);
        if (playView != null) playView.setVisibility(View.VISIBLE);
    }

    protected Class<?> getActivityClass(int task) {
        return null;
    }

    /**
     * Default returns null. putStickerExtras tolerates null, but showStickerPicker calls size() on
     * the result, so an override must return a list for the sticker button to work.
     */
    public List<StickerOverlay> getStickerItems() {
        return null;
    }

    public List<TextOverlay> getTextItems() {
        return null;
    }

    public List<BlendItem> getItems() {
        return items;
    }

    /**
     * Passes the current sticker count so the picker only allows as many more as remain under the
     * limit.
     */
    public void showStickerPicker() {
        List<StickerOverlay> currentStickers = getStickerItems();
        int addCount = currentStickers.size();
        showStickerPickerWithLimit(addCount);
    }

    /**
     * The fragment goes on the back stack, so onBackPressed pops it before any other back
     * handling.
     */
    public void showTextPicker() {
        showPausedState();
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.full_fl, textFragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
            logError(e);
        }
    }

    protected void onPlayerStart() {
        Logger.log(TAG, "start()");
    }

    /**
     * Called from onStop. It shows only the play icon.
     */
    protected void stopPlayer() {
        Logger.log(TAG, "stop()");
        if (playView != null) playView.setVisibility(View.VISIBLE);
        if (replayView != null) replayView.setVisibility(View.GONE);
        if (pauseView != null) pauseView.setVisibility(View.GONE);
    }

    /**
     * Index 0 places the preview beneath the play, pause and replay icons already in the
     * container.
     */
    protected void addVideoView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        videoContainer.addView(videoView, 0, lp);
    }

    /**
     * Nothing happens if the fragment is already added. commitAllowingStateLoss lets this run from
     * posted callbacks even after state is saved. The back button is hidden only for the default
     * menu fragment, so from any other panel back returns to the menu.
     */
    public void showEditorFragment() {
        if (currentFragment == null) return;
        if (!currentFragment.isAdded()) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.editor_fl, currentFragment);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                logError(e);
            }

            if (currentFragment == defaultFragment) {
                backButton.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Zeroing the insets lets the custom layout use the toolbar's full width. The throwaway
     * LinearLayout only supplies layout params during inflation, since the view is attached to the
     * toolbar instead.
     */
    protected void initToolbar() {
        toolbar = rootLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        toolbar.setContentInsetsAbsolute(0, 0);

        LinearLayout container = new LinearLayout(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toolbar_video_editor,
                container, false);
        toolbarCustomView = layout;
        toolbarActionText = layout
                .findViewById(R.id.action_tv);
        toolbarActionText.setVisibility(View.VISIBLE);

        layout.findViewById(R.id.action_random).setVisibility(View.GONE);

        toolbar.addView(layout);
    }

    /**
     * Only ImageOverlay items carry a ratio; other items are ignored. onReset then resizes the
     * preview to the new ratio.
     */
    protected void onItemChanged(int position, BlendItem item) {
        if (item instanceof ImageOverlay) {
            ImageOverlay filter = (ImageOverlay) item;
            aspectRatio = filter.getAspectRatio();
            onReset();
        }
    }

    /**
     * Pushes selectedItem to the GL view, which renders with it.
     */
    public void applySelectedOperation() {
        videoView.setOperation(selectedItem);
    }

    /**
     * Creates every editor fragment and wires its listener. Text and sticker results also update
     * lastClickTime for the done debounce. Filter selections with a null item are ignored.
     */
    protected void initEditors() {
        defaultFragment = new MenuFragment();
        textFragment = new OverlayTrimActivity();
        textFragment.setListener((path, clip) -> {
            onPathReady(path);
            lastClickTime = System.currentTimeMillis();
        });
        stickerFragment = new StickerPickerFragment();
        stickerFragment.setListener(paths -> {
            onPathsReady(paths);
            lastClickTime = System.currentTimeMillis();
        });

        ratioFragment = new LibraryGridFragment();
        ((LibraryGridFragment) ratioFragment).setSelectionListener((position, item) -> onItemChanged(position, item));

        filterFragment = new ActivityGridFragment();
        ((GridBaseFragment) filterFragment).setSelectionListener((position, item) -> {
            if (item != null) {
                selectedItem = item;
                applySelectedOperation();
            }
        });
        itemEditFragment = new OverlayTrimFragment();
        itemEditFragment.setListener(new OverlayListener(this));
    }

    /**
     * The picker receives the remaining allowance: with 3 stickers already placed,
     * MAX_STICKER_COUNT is 10 - 3 = 7. An existing arguments bundle is updated in place rather
     * than replaced.
     */
    protected void showStickerPickerWithLimit(int addCount) {
        showPausedState();
        int maxLimit = 10;
        Bundle args = stickerFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            stickerFragment.setArguments(args);
        }
        args.putInt("MAX_STICKER_COUNT", maxLimit - addCount);
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.full_fl, stickerFragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
            logError(e);
        }
    }

    /**
     * Handles are hidden before any button acts, so no overlay stays selected across panel
     * changes. The filter and ratio panels are swapped in only when they are not already current.
     */
    public void onBtnClick(View v) {
        hideHandles();
        if (v.getId() == R.id.btn_editor_filter) {
            if(currentFragment != filterFragment) {
                currentFragment = filterFragment;
                showEditorFragment();
            }
        } else if (v.getId() == R.id.btn_editor_ratio) {
            if(currentFragment != ratioFragment && !ratioFragment.isAdded()) {
                currentFragment = ratioFragment;
                showEditorFragment();
            }
        } else if (v.getId() == R.id.btn_editor_text) {
            showTextPicker();
        } else if (v.getId() == R.id.btn_editor_sticker) {
            showStickerPicker();
        } else if (v.getId() == R.id.action_cancel) {
            onBackPressed();
        } else if (v.getId() == R.id.back_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.action_done) {
            //ignore done within 1.5 seconds after a text or sticker was picked
            long now = System.currentTimeMillis();
            // For example, a sticker picked at time t and done tapped at t+1000 ms is ignored,
            // while a tap at t+1600 ms proceeds.
            if (now - lastClickTime < 1500) return;
            onDoneRequested();
        }
    }

    /**
     * When the generation activity returns OK with INTENT_DONE_TO_FINISH set, the same flag is
     * passed up to this activity's caller and this activity finishes. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GENERATE) {
            Logger.log(TAG, "onActivityResult generated doneTask");

            if (data == null) return;
            if (data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                Intent result = new Intent();
                result.putExtra("INTENT_DONE_TO_FINISH", true);
                setResult(RESULT_OK, result);
                finish();
            }
        }

    }

    /**
     * logBuilder must exist before initVideoSource, because readIntentExtras appends to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logBuilder = new StringBuilder(TAG);
        initVideoSource();
    }

    /**
     * A missing or empty INTENT_OUT_PATH is replaced by a newly named .mp4 file in the app output
     * directory. items.get(0) assumes the factory returns at least one effect.
     */
    protected void readIntentExtras(Intent intent) {
        outputPath = intent.getStringExtra("INTENT_OUT_PATH");

        if (outputPath == null || TextUtils.isEmpty(outputPath)) {
            outputPath = new File(AppStorage.getInstance().getOutputDir(),
                    ToastUtils.newFileName() + ".mp4").getAbsolutePath();
        }

        logBuilder.append(" pOutputPath:")
                .append(outputPath);
        Logger.log(TAG, "outputPath:" + outputPath);

        items = OptionsFactory.createEffects(false, false);
        selectedItem = items.get(0);
        fromOtherApp = intent.getBooleanExtra("INTENT_FROM_OTHER_APP",
                false);

        rotationEnabled = true;
    }

    @Override
    protected void onDestroy() {
        if (adsHelper != null) adsHelper.destroy();
        super.onDestroy();
    }

    /**
     * Forwards the pause to the GL preview, if it has been created.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause()");
        if(videoView != null)
        videoView.onPause();
    }

    /**
     * The request code and results are not inspected; permission is checked again, and if it is
     * still missing nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.hasStoragePermission(this)) {
            initVideoSource();
        }
    }

    /**
     * Clears isGenerated so done works again after returning from the generation activity.
     */
    @Override
    protected void onResume() {
        Logger.log(TAG, "onResume()");
        super.onResume();
        if(videoView != null)
        videoView.onResume();
        isGenerated = false;
    }

    /**
     * onPlayerStart is a hook that only logs here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart()");
        onPlayerStart();
    }

    @Override
    protected void onStop() {
        Logger.log(TAG, "onStop()");
        stopPlayer();
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.log(TAG, "trimMemoryLevel:" + level);
    }

    /**
     * Handles are moved off-screen to x = -3000 rather than hidden, the overlay is deselected, and
     * a redraw is requested. It always returns false, so onBackPressed goes on to its next branch.
     */
    protected boolean hideHandles() {
        handlesVisible = false;
        if (rotateHandle != null && removeHandle != null && videoView != null) {
            rotateHandle.setX(-3000);
            removeHandle.setX(-3000);
            videoView.deselect();
            requestRender();
        }
        return false;
    }

    /**
     * The order matters. Size and overlay extras are added first, then the current outputPath is
     * sent. After that, outputPath gets a new name in the same directory, so the next run does not
     * reuse the file just handed off. A notification with a fixed id is cancelled before the
     * start.
     */
    public void startGeneration(Intent startIntent) {
        Logger.log(TAG, " isGenerated:" + isGenerated);

        //avoid double click
        if (isGenerated) return;
        isGenerated = true;
        putVideoSizeExtras(startIntent);
        putStickerExtras(startIntent);
        startIntent.putExtra("INTENT_OUT_PATH", outputPath);
        startIntent.putExtra("INTENT_FROM_OTHER_APP", fromOtherApp);

        outputPath = new File(new File(outputPath).getParentFile(),
                ToastUtils.newFileName() + ".mp4").getAbsolutePath();
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) nManager.cancel(123);
        startActivityForResult(startIntent, REQUEST_CODE_GENERATE);
    }

    /**
     * An error hides the busy indicator through onCancel, on the UI thread.
     */
    @Override
    public void onError() {
        runOnUiThread(this::onCancel);
    }

    /**
     * Asks the GL view for one more frame.
     */
    public void requestRender() {
        videoView.requestRender();
    }

    /**
     * Back is handled in this order: the current fragment's own submenu, then the back stack of
     * full-screen pickers, then hiding handles. Because hideHandles returns false, it always
     * continues: a non-menu panel returns to the menu, and at the menu a confirmation dialog is
     * shown unless canQuitWithoutWarning allows leaving directly.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof BackPressListener && ((BackPressListener) currentFragment).onBackPressed()) {
            Logger.log(TAG, "fragment has submenu");
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!hideHandles()) {
            if (currentFragment != defaultFragment) {
                currentFragment = defaultFragment;
                showEditorFragment();
            } else if (!canQuitWithoutWarning()) {
                Message msg = Message.obtain(new FinishHandler(this));
                new MessageDialog(BaseVideoEditActivity.this, R.string.title_warning,
                        R.string.str_quit_without_saving, android.R.string.cancel,
                        android.R.string.ok, msg).show();
            } else super.onBackPressed();
        }
    }

    /**
     * Default false, so leaving from the menu always asks for confirmation.
     */
    protected boolean canQuitWithoutWarning() {
        return false;
    }

    /**
     * BlendListener callbacks left empty by default.
     */
    @Override
    public void onBitmapReady(Bitmap modified) {
    }

    @Override
    public void onSourceSelected(ZoomablePageView source) {
    }

    @Override
    public void onLoadStart() {
    }

    /**
     * Receives the text picker's path; empty by default.
     */
    public void onPathReady(String path) {
    }

    /**
     * Receives the sticker picker's paths; empty by default.
     */
    public void onPathsReady(String[] paths) {
    }

    @Override
    public void onProgress(int percentage) {
    }

    /**
     * The permission state is added to the log context before reporting, and the dialog's OK
     * finishes the activity.
     */
    protected void showInvalidVideoDialog(Exception e) {
        boolean isWritePermissionGranted = PermissionUtils.hasStoragePermission(this);
        logBuilder.append(" isWritePermissionGranted:")
                .append(isWritePermissionGranted);
        logError(e);
        runOnUiThread(() -> new AlertDialog.Builder(BaseVideoEditActivity.this, R.style.AppDialogTheme)
                .setTitle("Not Valid Video File")
                .setMessage("We cannot find a video stream in your selected video file")
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> finish()).show());
    }

    /**
     * The message is appended to logBuilder, so each report carries the messages of every earlier
     * error too.
     */
    protected void logError(Exception e) {
        logBuilder.append(" Message:").append(e.getMessage());
        Crashlytics.log(logBuilder.toString());
        Crashlytics.logException(e);
    }

    /**
     * Screen position of videoView, filled on ACTION_DOWN and reused for every following
     * ACTION_MOVE.
     */
    private int[] loc = new int[2];

    /**
     * Overlay centre in view coordinates: its pan is measured from the view centre, so half the
     * view size is added.
     */
    private float pivotX;
    private float pivotY;

    /**
     * Zoom, finger distance, rotation and offset from the pivot at ACTION_DOWN; moves are measured
     * against these.
     */
    private float startScale;
    private float startRadius;
    private float startRotation;
    private float startDeltaX;
    private float startDeltaY;
    int handleSize;
    protected boolean rotationEnabled;
    protected ImageView rotateHandle;
    protected ImageView removeHandle;
    protected boolean handlesVisible;
    /**
     * Horizontal gap between the screen edge and the preview, set in onReset and added to the
     * handle x positions. A 1080 px screen with a 720 px preview gives 180.
     */
    private int previewOffsetX;

    /**
     * Overlay that the handles act on, set by updateHandlePositions.
     */
    private ZoomablePageView selectedSticker;

    /**
     * Difference of the two atan2 angles, not normalised: going from (1,0) to (0,1) gives PI/2,
     * while crossing the negative x axis gives a value near plus or minus 2*PI, which is the same
     * rotation.
     */
    private static double angleBetween(float prevX, float prevY, float x, float y) {
        return Math.atan2(y, x) - Math.atan2(prevY, prevX);
    }

    /**
     * There is no action check, so the first event of a touch removes the overlay and the rest
     * find selectedSticker null. Labels and images are removed through different calls. It returns
     * true to consume the touch.
     */
    protected boolean onRemoveTouch(MotionEvent event) {
        if (selectedSticker != null) {
            if (selectedSticker instanceof RotatedLabelFilter) {
                videoView.removeLabel(selectedSticker);
            } else if (selectedSticker instanceof RotatedImageFilter) {
                videoView.removeImage(selectedSticker);
            }
            this.selectedSticker = null;
        }
        return true;
    }

    /**
     * Text and sticker overlays show the handles and load their range into the item edit fragment.
     * That fragment is made current only when it is neither current nor already added. Any other
     * source moves the handles off-screen.
     */
    @Override
    public void onSourceChanged(ZoomablePageView source) {
        runOnUiThread(() -> {
            if ((source instanceof TextOverlay) || (source instanceof StickerOverlay)) {
                handlesVisible = true;
                updateHandlePositions(source);
                boolean addIfMissing = currentFragment != itemEditFragment && !itemEditFragment.isAdded();
                OverlayTrimFragment.applyRange(itemEditFragment, (ClipParams) source, addIfMissing);
                if (addIfMissing) {
                    currentFragment = itemEditFragment;
                    showEditorFragment();
                }
            } else {
                rotateHandle.setX(-3000);
                removeHandle.setX(-3000);
                handlesVisible = false;
            }
        });
    }

    /**
     * Scale is the ratio of the finger's current distance from the pivot to its distance at
     * ACTION_DOWN. A start radius of 100, a current radius of 150 and a start zoom of 1.2 give
     * 1.8. A move that would reach zoom 3 or more is dropped entirely, rotation included. It
     * always returns true so the following move events keep arriving.
     */
    private boolean onRotateTouch(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        if (selectedSticker != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    videoView.getLocationOnScreen(loc);
                    float x = event.getRawX() - loc[0];
                    float y = event.getRawY() - loc[1];
                    pivotX = selectedSticker.getPanX() + videoView.getWidth() / 2;
                    pivotY = selectedSticker.getPanY() + videoView.getHeight() / 2;
                    startDeltaX = x - pivotX;
                    startDeltaY = y - pivotY;
                    startScale = selectedSticker.getZoom();
                    startRadius = (float) Math.sqrt(startDeltaX * startDeltaX + startDeltaY * startDeltaY);
                    startRotation = selectedSticker.getRotation();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float x = event.getRawX() - loc[0];
                    float y = event.getRawY() - loc[1];
                    float deltaX = x - pivotX;
                    float deltaY = y - pivotY;
                    float radius = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    float scale = radius / startRadius;
                    if (startScale * scale < 3) {
                        selectedSticker.setZoom(startScale * scale);
                        if (rotationEnabled) {
                            float angle = (float) angleBetween(startDeltaX, startDeltaY, x - pivotX, y - pivotY);
                            float newRotation = startRotation + angle;
                            // Java's % keeps the sign, so snapping happens only when the angle is
                            // just past a right-angle multiple toward zero. For example, 1.60
                            // leaves 0.029, and truncation gives 1 * PI/2; 1.52 leaves 1.52 and is
                            // not snapped. -1.60 snaps to -PI/2.
                            if (abs(newRotation % (PI / 2)) <= 0.08) { //nearest orthogonal rotation, 5 deg appr
                                newRotation = (float) ((int) (newRotation / (PI / 2)) * PI / 2);
                            }
                            selectedSticker.setRotation(newRotation);
                        }
                        requestRender();
                    }
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Shows the busy indicator; onCancel hides it again. Both post to the UI thread.
     */
    @Override
    public void onFinish() {
        runOnUiThread(() -> {
            if (findViewById(R.id.busy_pb).getVisibility() == View.GONE) {
                findViewById(R.id.busy_pb).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Places the handles on a newly loaded overlay.
     */
    @Override
    public void onSourceLoaded(ZoomablePageView source) {
        updateHandlePositions(source);
    }

    @Override
    public void onCancel() {
        runOnUiThread(() -> {
            if (findViewById(R.id.busy_pb).getVisibility() == View.VISIBLE) {
                findViewById(R.id.busy_pb).setVisibility(View.GONE);
            }
        });
    }

    /**
     * The container is resized for the new ratio first, so previewOffsetX is computed from the
     * updated layout width. Overlay rotation is enabled only for an exact 1:1 ratio.
     */
    @Override
    public void onReset() {
        runOnUiThread(() -> {
            videoView.setWhRatio(aspectRatio);
            OptionsFactory.adjustResolution(videoContainer, aspectRatio, videoView);

            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            previewOffsetX = (CorePhotoApp.getScreenWidth(this) - layoutParams.width) / 2;
            videoView.setEnableOverlayRotate(1f == aspectRatio);
            videoView.requestRender();
        });
    }

    /**
     * Finds two opposite corners of the rotated overlay rectangle. Each lies half the diagonal
     * from the centre, at the rotation plus atan2(h, w), or plus atan2(-h, -w) for the other. For
     * example, w 300, h 400 and rotation 0 give a half-diagonal of 250 and corners at (+150, +200)
     * and (-150, -200). Half the handle size is then subtracted to centre each handle on its
     * corner.
     */
    private void updateHandlePositions(ZoomablePageView source) {
        runOnUiThread(() -> {
            if (handlesVisible && source != null) {
                selectedSticker = source;
                float panX = source.getPanX();
                float panY = source.getPanY();
                float w = source.getContentWidth() * source.getZoom();
                float h = source.getContentHeight() * source.getZoom();
                double halfDiagonal = sqrt(w * w / 4f + h * h / 4f);
                double cornerAngle = source.getRotation() + atan2(h, w);
                float x0 = (float) (halfDiagonal * cos(cornerAngle));
                float y0 = (float) (halfDiagonal * sin(cornerAngle));
                int x = (int) (previewOffsetX + panX + videoView.getWidth() / 2 - handleSize / 2 + x0);
                float y = videoView.getHeight() / 2 + panY - handleSize / 2 + y0;
                rotateHandle.setX(x);
                rotateHandle.setY((int) y);


                cornerAngle = source.getRotation() + (float) atan2(-h, -w);
                x0 = (float) (halfDiagonal * cos(cornerAngle));
                y0 = (float) (halfDiagonal * sin(cornerAngle));
                x = (int) (previewOffsetX + panX + videoView.getWidth() / 2 - handleSize / 2 + x0);
                // Same placement as the rotate handle, at the opposite corner.
                y = (int) (panY + videoView.getHeight() / 2 - handleSize / 2 + y0);
                removeHandle.setX(x);
                removeHandle.setY(y);
            } else {
                rotateHandle.setX(-3000);
                removeHandle.setX(-3000);
            }
        });
    }
}
