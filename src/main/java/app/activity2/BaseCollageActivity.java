/*
 * Runs the video collage editor screen. It reads the part paths or the part count from the
 * launching intent and hands them to an OverlayEditor, which also acts as the GL video view. It
 * keeps the floating play buttons and the duration label in step with the parts the editor holds.
 * Bottom panels are swapped in by assigning currentFragment and calling showEditorFragment. Media
 * comes back from picker and recorder activities through onActivityResult under request codes 1001
 * to 1005 and is passed to the editor, and canGenerate must pass before startGeneration packs
 * clips, play mode, background and border settings into an intent for the render activity.
 */
package app.activity2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.collection.ArrayMap;

import editor.gl.BaseOverlayGLSV;

import app.blend.item.blur.BlurBackgroundItem;
import app.blend.item.BlendItem;
import app.blend.item.ImageOverlay;
import app.blend.source.ZoomablePageView;
import app.curve.BorderedCurve;
import app.curve.impl.AbstractCurve;
import app.split.layout.SplitLayout;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.video.trim.TrimFragment;
import app.video.trim.PlayModeFragment;
import app.video.trim.CollageMusicFragment;
import app.video.trim.AssetPickerFragment;
import app.video.trim.CollagePartFragment;
import app.video.trim.CollageBgFragment;
import app.camera.view.OverlayEditor;
import app.overlay.item.OverlayItem;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;
import app.media.model.TrackClip;
import app.selector.AudioInfoLoader;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.corephoto.view.MessageDialog;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corevideo.view.music.MusicListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base activity for the video collage editor.
 */
public class BaseCollageActivity extends BaseAudioActivity {

    /**
     * Holds the parts, stickers and texts; addVideoView casts it to the GL view the base class
     * plays, so it has to be assigned before that call.
     */
    protected OverlayEditor overlayEditor;

    /**
     * Panel shown when the layout button is tapped in onBtnClick.
     */
    protected AssetPickerFragment assetPickerFragment;

    /**
     * Per-part panel opened from onSourceChanged when a part is selected; while it is current, its
     * own back handling runs before any back-stack pop in onBackPressed.
     */
    private CollagePartFragment collagePartFragment;

    private CollageBgFragment collageBgFragment;

    /**
     * Its mode decides how updateDurationLabel combines part durations, and startGeneration sends
     * it as the record mode.
     */
    private PlayModeFragment playModeFragment;

    /**
     * Full-screen trim panel placed into full_fl by trimVideo; its listener writes the chosen
     * range back into the part at the reported index.
     */
    private TrimFragment trimFragment;

    /**
     * The editor_fl container, faded to zero opacity in onPause and restored in onError.
     */
    private View editorFrame;
    private MusicListDialog musicListDialog;

    /**
     * One entry per part: either the paths from INTENT_PATHS or an array of nulls sized by
     * INTENT_NUM_OF_PARTS, given to the editor in addVideoView.
     */
    protected String[] inputPaths;

    protected int templateIndex;

    /**
     * Intrinsic size of the play drawable, recorded in refreshOverlayButtons and used by
     * updateOverlayPositions to centre the buttons; both stay 0 until a video part gets a button.
     */
    private int overlayWidth, overlayHeight;

    /**
     * Play buttons keyed by part index; only video parts get an entry, so a lookup for any other
     * index gives null.
     */
    ArrayMap<Integer, View> overlayButtons;
    /**
     * Set when the user accepts the long-output dialog, so later canGenerate calls skip that
     * dialog.
     */
    private boolean userConfirmed;
    /**
     * Chosen background image; null means a colour background, which startGeneration sends as type
     * 3.
     */
    private BlurBackgroundItem backgroundItem;

    @Override
    public List<StickerOverlay> getStickerItems() {
        return overlayEditor.getStickerOverlays();
    }

    @Override
    public List<TextOverlay> getTextItems() {
        return overlayEditor.getTextOverlays();
    }

    /**
     * One shared listener is attached to every play button that refreshOverlayButtons creates.
     */
    private View.OnClickListener overlayClickListener = new OverlayClickListener(this);

    /**
     * Builds the music, play mode, trim, part and background panels and wires their callbacks back
     * into this activity, after super.initEditors has done the base setup.
     */
    @Override
    protected void initEditors() {
        super.initEditors();

        musicFragment = new CollageMusicFragment();
        ((CollageMusicFragment) musicFragment).setListener(this);

        playModeFragment = new PlayModeFragment();
        // The mode changes how the total is computed, so the label is recomputed on every mode
        // change.
        playModeFragment.setModeListener((mode) -> updateDurationLabel());

        trimFragment = new TrimFragment();
        // The trim result carries a part index; an index at or past the overlay count is ignored,
        // otherwise the part's start and end are replaced and the label is recomputed.
        trimFragment.setListener((index, startTime, endTime) -> {
            List<ZoomablePageView> items = overlayEditor.getOverlays();
            if (index < items.size()) {
                OverlayItem overlayItem = (OverlayItem) items.get(index);
                overlayItem.setStartTime(startTime);
                overlayItem.setEndTime(endTime);
                updateDurationLabel();
            }
        });

        collagePartFragment = new CollagePartFragment();
        collagePartFragment.setListener(new OverlayChangeListener(this));

        collageBgFragment = new CollageBgFragment();
        // The editor opens on the default panel, which initEditors has just made.
        currentFragment = defaultFragment;
        showEditorFragment();
    }

    @Override
    protected void readIntentExtras(Intent in) {
        super.readIntentExtras(in);
        // Rotation is turned off for every collage, whatever the base class read from the intent.
        rotationEnabled = false;
        inputPaths = in.getStringArrayExtra("INTENT_PATHS");
        
        if (inputPaths != null && inputPaths.length > 0) {
            // a single path fills both parts
            if(inputPaths.length == 1){
                inputPaths = new String[2];
                // The single path is read again from the intent because inputPaths now refers to
                // the new, empty two-slot array.
                inputPaths[0] = inputPaths[1] = in.getStringArrayExtra("INTENT_PATHS")[0];
            }
            templateIndex = 0;
        } else {
            // With no paths the part count defaults to 2, and the array holds only nulls, so a
            // count of 4 gives four empty slots for the editor.
            int numOfParts = in.getIntExtra("INTENT_NUM_OF_PARTS", 2);

            templateIndex = in.getIntExtra("INTENT_TEMPLATE_INDEX", 0);

            inputPaths = new String[numOfParts];
        }
    }

    @Override
    protected void initViews() {
        // The collage layout is set before super.initViews so the base class's view setup runs
        // against this layout.
        setContentView(R.layout.activity_editor_video_collage);
        super.initViews();

        overlayButtons = new ArrayMap<>();
        editorFrame = findViewById(R.id.editor_fl);
    }

    @Override
    protected void addVideoView() {
        // The editor is the surface the base class shows, so it becomes videoView and gets the
        // part paths before super.addVideoView places it.
        videoView = (BaseOverlayGLSV) overlayEditor;
        overlayEditor.setImagePaths(inputPaths);
        super.addVideoView();
    }

    /**
     * Layout index sent as INTENT_LAYOUT_INDEX in startGeneration; this class always returns 0.
     */
    protected int getLayoutIndex() {
        return 0;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Shows the add action, which onBtnClick turns into a multi-pick sized to the empty parts.
        View addActionView = toolbarCustomView.findViewById(R.id.action_add);
        addActionView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean canQuitWithoutWarning() {
        // Quits without a warning when the editor does not exist yet or any slot is still empty.
        return overlayEditor == null || overlayEditor.hasEmptySlot();
    }

    /**
     * Runs its checks in order, and each failing check shows a dialog and returns false: empty
     * parts, a current index of 0, a clip whose file is not valid, then an output over one minute
     * that the user has not yet confirmed.
     */
    @Override
    protected boolean canGenerate() {
        if (overlayEditor.getNumOfEmpty() > 0) {
            new MessageDialog(this, getString(R.string.title_warning),
                    getString(R.string.str_all_parts_not_filled), getString(android.R.string.ok)).show();
            return false;
        }

        // A current index of 0 fails with the at-least-one-video warning.
        if (overlayEditor.getCurrentIndex() == 0) {
            new MessageDialog(this, getString(R.string.title_warning),
                    getString(R.string.str_at_least_one_video), getString(android.R.string.ok)).show();
            return false;
        }

        String invalidFile = null;
        // Longest clip duration in microseconds, taken over the clips checked before the loop
        // ends.
        long maxDuration = 0;
        ArrayList<TrackClip> clips = (ArrayList<TrackClip>) overlayEditor.getItems();

        boolean result = true;
        if (clips != null && clips.size() > 0) {
            for (TrackClip clip : clips) {
                // The first clip whose path is not a readable file stops the loop and is
                // named in the warning. An empty or null list fails too, with a null name.
                if (!FileUtils.isValidInputFile(clip.getPath(), logBuilder)) {
                    invalidFile = clip.getPath();
                    result = false;
                    break;
                }
                maxDuration = Math.max(maxDuration, clip.getDurationUs());
            }
        } else {
            result = false;
        }

        if (!result) {
            new MessageDialog(this, getString(R.string.title_warning),
                    getString(R.string.str_file_not_exists, invalidFile), getString(android.R.string.ok))
                    .show();
            return false; 
        }
        Logger.log("BaseCollageActivity", "userConfirm:" + userConfirmed + " outputDurationUs:" + maxDuration);
        // outputs longer than one minute need the user's confirmation
        if (!userConfirmed && maxDuration > 1 * 60 * 1000000) {

            // Example: a longest clip of 90,500,000 us is above 60,000,000, and integer division
            // shows 90 seconds. Continue sets userConfirmed and calls onDoneRequested, so the next
            // check passes this dialog; cancel only closes it.
            new AlertDialog.Builder(this, R.style.AppDialogTheme).setTitle(R.string.title_suggestion).
                    setMessage(getString(R.string.str_video_process_long_time, maxDuration / (1000 * 1000))).
                    setPositiveButton(R.string.menu_continue, (d, w) -> {
                        userConfirmed = true;
                        onDoneRequested();
                    }).setNegativeButton(android.R.string.cancel, (d, w) -> {

            }).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onPreviewSizeFixed() {
        // Once the preview size is fixed, part bounds map to real pixels, so the label and play
        // buttons are rebuilt here.
        super.onPreviewSizeFixed();

        Logger.log("BaseCollageActivity", "onPreviewSizeFixed() threadId:" + Thread.currentThread().getId());
        updateDurationLabel();
        refreshOverlayButtons();

    }

    @Override
    protected void onItemChanged(int index, BlendItem blendItem) {
        super.onItemChanged(index, blendItem);

        // Only image overlay changes move the play buttons; other blend items leave them in place.
        if (blendItem instanceof ImageOverlay) {
            updateOverlayPositions();
        }
    }

    /**
     * Swaps two parts; the buttons are keyed by index, so they are rebuilt and then repositioned.
     */
    public void moveOverlay(int fromIndex, int toIndex) {
        Logger.log("BaseCollageActivity", "fromIndex:" + fromIndex + " toIndex:" + toIndex);
        overlayEditor.swapOverlays(fromIndex, toIndex);

        refreshOverlayButtons();
        updateOverlayPositions();
    }

    @Override
    public void onSourceChanged(ZoomablePageView source) {

        // A null source returns to the default panel, a part opens the part panel bound to it, and
        // a split layout hides the handles; the base class is told in every case.
        if (source == null) {
            if (currentFragment != defaultFragment && !defaultFragment.isAdded()) {
                currentFragment = defaultFragment;
                showEditorFragment();
            }
        } else if (source instanceof OverlayItem) {

            // bindOverlay runs even when the panel is already open, so selecting another part
            // rebinds it without showing it again.
            boolean show = currentFragment != collagePartFragment && !collagePartFragment.isAdded();
            CollagePartFragment.bindOverlay(collagePartFragment, (OverlayItem) source, overlayEditor.getOverlays(), show);

            if (show) {
                currentFragment = collagePartFragment;
                showEditorFragment();
            }


        } else if (source instanceof SplitLayout) {
            hideHandles();
        }

        super.onSourceChanged(source);
    }

    /**
     * Plays a part's video in a title-less dialog from the part's start time at the part's volume;
     * a null item shows nothing.
     */
    void showVideoPreview(OverlayItem overlayItem) {

        if (overlayItem != null) {
            Dialog d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_play_video);
            d.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            if (d.getWindow() != null) {
                lp.copyFrom(d.getWindow().getAttributes());
                d.getWindow().setAttributes(lp);
            }


            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            final VideoView videoView = d.findViewById(R.id.play_vv);
            if (videoView != null) {
                final String path = overlayItem.getVideoPath();
                final int startTime = overlayItem.getStartTime();
                final float volume = overlayItem.getVolume();
                videoView.setVideoURI(Uri.parse(path));
                // Seeking needs a prepared player, and playback starts only after the seek
                // completes, so it begins at startTime rather than at the file's start.
                videoView.setOnPreparedListener(mp -> {
                    mp.setVolume(volume, volume);
                    videoView.seekTo(startTime);
                    mp.setOnSeekCompleteListener(player -> videoView.start());
                });
            }
        }
    }

    /**
     * Durations are handled as milliseconds: 12,345 gives 12 and a tenths digit of 3, shown as
     * 12.3 s, so the tenths are truncated, not rounded. With no editor or no overlays the label
     * reads 0.0 s.
     */
    private void updateDurationLabel() {

        int maxDuration = 0;
        int duration = 0;
        // mode 2: the longest part gives the total duration, otherwise the parts add up
        boolean background = playModeFragment.getMode() == 2;
        if (overlayEditor != null && overlayEditor.getOverlays() != null) {
            for (ZoomablePageView item : overlayEditor.getOverlays()) {
                OverlayItem overlayItem = (OverlayItem) item;

                if (background) {
                    if (overlayItem.getDuration() > maxDuration) {
                        maxDuration = overlayItem.getDuration();
                    }
                } else {
                    duration += overlayItem.getDuration();
                }
            }
        }

        if (background) {
            duration = maxDuration;
        }

        int integer = duration / 1000;
        int decimal = (duration % 1000) / 100;
        toolbarActionText.setText(integer + "." + decimal + " s");
    }

    /**
     * Redraws the editor and moves the play buttons to the current part bounds.
     */
    public void refreshOverlayState(int textureIndex, BlendItem item) {
        overlayEditor.requestRender();
        updateOverlayPositions();
    }

    /**
     * Places each video part's play button by turning the part's normalized bounds into pixel
     * margins within the editor.
     */
    private void updateOverlayPositions() {
        BorderedCurve borderedCurve = overlayEditor.getLayout();
        // The layout comes with the surface; until then the buttons stay where they are.
        if (borderedCurve == null) return;
        // With a non-null layout, every overlay is cast to OverlayItem and looked up by index in
        // overlayButtons.
        List<ZoomablePageView> items = overlayEditor.getOverlays();
        for (int i = 0; i < items.size(); i++) {
            OverlayItem overlayItem = (OverlayItem) items.get(i);
            View btnOverlay = overlayButtons.get(i);
            // Parts with no button, including every non-video part, are skipped.
            if (overlayItem.isVideo() && btnOverlay != null) {
                RectF rectF = borderedCurve.getNormalizedBounds(i);
                int topM, leftM;
                if(borderedCurve instanceof AbstractCurve){
                    // center the play button on the part
                    topM = (int) ((rectF.top + rectF.height() / 2) * overlayEditor.getHeight()) - overlayHeight / 2;
                    // Example: a part from 0.5 to 1.0 across a 1000 px wide editor centres at 750
                    // px, so a 100 px button gets a left margin of 700.
                    leftM = (int) ((rectF.left + rectF.width() / 2) * overlayEditor.getWidth()) - overlayWidth / 2;
                }else{
                    topM = (int) ((1 - rectF.top - rectF.bottom) * overlayEditor.getHeight());
                    leftM = (int) (rectF.left * overlayEditor.getWidth());
                }
                // Only the margins change; the width and height set in refreshOverlayButtons stay.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnOverlay.getLayoutParams();

                lp.leftMargin = leftM;
                lp.topMargin = topM;
                btnOverlay.setLayoutParams(lp);
            }
        }
    }

    public float getBorderWidth(){
        return overlayEditor.getBorderWidth();
    }

    public float getBorderRadius(){
        return overlayEditor.getBorderRadius();
    }

    /**
     * Each border setter redraws at once so the change shows in the preview; the getters read the
     * editor's values, which startGeneration also sends.
     */
    public void setBorderWidth(float width){
        overlayEditor.setBorderWidth(width);
        overlayEditor.requestRender();
    }

    public void setBorderRadius(float radius){
        overlayEditor.setBorderRadius(radius);
        overlayEditor.requestRender();
    }

    /**
     * Removes every play button from videoContainer, adds a new one for each video part under that
     * part's index, then positions them.
     */
    private void refreshOverlayButtons() {
        if (overlayEditor != null && overlayEditor.getOverlays() != null) {

            List<ZoomablePageView> items = overlayEditor.getOverlays();
            for (Map.Entry<Integer, View> entry : overlayButtons.entrySet()) {
                videoContainer.removeView(entry.getValue());
            }
            for (int i = 0; i < items.size(); i++) {
                OverlayItem overlayItem = (OverlayItem) items.get(i);

                if (overlayItem.isVideo()) {
                    ImageButton ibOverlay = new ImageButton(this);
                    ibOverlay.setOnClickListener(overlayClickListener);
                    // The drawable's intrinsic size becomes both the button size and the size that
                    // updateOverlayPositions centres on.
                    Drawable playDrawable = getResources().getDrawable(R.drawable.play_circle);
                    overlayWidth = playDrawable.getIntrinsicWidth();
                    overlayHeight = playDrawable.getIntrinsicHeight();
                    ibOverlay.setBackgroundDrawable(playDrawable);
                    videoContainer.addView(ibOverlay);

                    // Layout params exist only after addView, so the size is set afterwards on the
                    // params that addView created.
                    FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) ibOverlay.getLayoutParams();

                    lp1.width = overlayWidth;
                    lp1.height = overlayHeight;
                    overlayButtons.put(i,ibOverlay);
                }
            }

            updateOverlayPositions();
        }
    }

    /**
     * Opens the picker under request 1003. One part uses a single pick, and more allow from 1 up
     * to numOfParts items, so 3 empty parts allow 1 to 3. A count of zero or less opens nothing.
     */
    public void pickImages(int numOfParts) {
        if (numOfParts > 0) {
            Intent intent = new Intent(BaseCollageActivity.this, getActivityClass(203));
            if (numOfParts == 1) {
                intent.setAction("ACTION_PICK");
            } else {
                intent.setAction("ACTION_MULTIPLE_PICK");
                intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
                intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", numOfParts);
            }
            startActivityForResult(intent, 1003);
        }
    }

    /**
     * Result returns under request 1002 and is added to the editor with false and no validity
     * check.
     */
    public void pickVideoPart() {
        Intent intent = new Intent(BaseCollageActivity.this, getActivityClass(201));
        intent.setAction("ACTION_PICK");
        startActivityForResult(intent, 1002);
    }

    /**
     * Result returns under request 1004 and becomes backgroundItem.
     */
    public void pickBackgroundImage() {
        Intent intent = new Intent(BaseCollageActivity.this, getActivityClass(201));
        intent.setAction("ACTION_PICK");
        startActivityForResult(intent, 1004);
    }

    /**
     * Result returns under request 1001 with exactly one path expected in INTENT_PATHS.
     */
    public void pickSingleMedia() {
        Intent intent = new Intent(BaseCollageActivity.this, getActivityClass(202));
        intent.setAction("ACTION_PICK");
        intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 1);
        startActivityForResult(intent, 1001);
    }

    /**
     * Result returns under request 1005 with the recorded file in INTENT_OUT_PATH.
     */
    public void recordVideo(int index) {
        Intent intent = new Intent(BaseCollageActivity.this, getActivityClass(206));
        intent.putExtra("SplashScreen", getActivityClass(205));
        intent.putExtra("INTENT_DONE_TO_FINISH", true);
        startActivityForResult(intent, 1005);
    }

    /**
     * Dropping the image makes startGeneration send the colour background type, and the editor
     * gets only the colour.
     */
    public void clearBlend(int color) {
        backgroundItem = null;
        overlayEditor.addOperation(null,color);
    }

    /**
     * Opens the trim panel full screen for a video part, passing its path, length and current
     * range through the fragment's arguments. An index past the overlays, a non-video part or a
     * panel that is already added does nothing.
     */
    public void trimVideo(int index) {

        List<ZoomablePageView> items = overlayEditor.getOverlays();
        Logger.log("BaseCollageActivity", "videoTrim() index:" + index);
        if (index < items.size()) {
            OverlayItem overlayItem = (OverlayItem) items.get(index);
            if (overlayItem.isVideo() && !trimFragment.isAdded()) {
                try {
                    // The same Bundle is reused and its five keys are overwritten on each call.
                    Bundle arguments = trimFragment.getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                        trimFragment.setArguments(arguments);
                    }
                    arguments.putString("BUNDLE_VIDEO_PATH", overlayItem.getVideoPath());
                    arguments.putInt("BUNDLE_VIDEO_INDEX", index);
                    arguments.putInt("BUNDLE_VIDEO_LENGTH", overlayItem.getVideoLength());
                    arguments.putInt("BUNDLE_VIDEO_START_TIME", overlayItem.getStartTime());
                    arguments.putInt("BUNDLE_VIDEO_END_TIME", overlayItem.getEndTime());

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.full_fl, trimFragment);
                    // The transaction goes on the back stack so back leaves the trim panel;
                    // onBackPressed marks the panel as leaving first.
                    transaction.addToBackStack(null);
                    transaction.commit();
                    currentFragment = trimFragment;
                } catch (Exception e) {
                    e.printStackTrace();
                    logError(e);
                }
            }
        }
    }

    /**
     * Restores full opacity on the views that onPause and onResume faded, then rebuilds the label
     * and buttons. This touches views, so it goes through runOnUiThread, which runs at once when
     * already on the UI thread. super.onError does not wait for it.
     */
    @Override
    public void onError() {
        runOnUiThread(() -> {
            if (videoContainer.getAlpha() != 1f) {
                videoContainer.setAlpha(1f);
            }
            if (toolbarCustomView.getAlpha() != 1f) {
                toolbarCustomView.setAlpha(1f);
            }
            if (editorFrame.getAlpha() != 1f) {
                editorFrame.setAlpha(1f);
            }
            updateDurationLabel();
            refreshOverlayButtons();
        });

        super.onError();
    }

    @Override
    protected void showPausedState() {
        super.showPausedState();
    }

    /**
     * Public entries that let other classes reach the base class's playing state and reset.
     */
    public void requestPlayingState() {
        super.showPlayingState();
    }

    public void requestResetPlayState() {
        resetPlayState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code matches one picker launched above, and any other code goes to the base
        // class. Only RESULT_OK is handled, so a cancelled result does nothing.
        switch (requestCode) {

            // single media picked for a part
            case 1001:
                if (resultCode == RESULT_OK) {
                    String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                    // A missing editor is reported like a bad selection, and the log line records
                    // which of the two it was.
                    if (paths == null || paths.length != 1 || overlayEditor == null) {
                        ToastUtils.showToast(this, "The video you selected is not valid.");
                        Crashlytics.log("BaseCollageActivity" +
                                "onActivityResult() mSurfaceView ==null ?" + (overlayEditor == null) +
                                " paths==null?" + (paths == null));
                    } else {
                        String path = paths[0];
                        if (AudioInfoLoader.isValidVideo(this, path, logBuilder)) {
                            overlayEditor.setSelectedMedia(path, true);
                        } else {
                            ToastUtils.showToast(this, "The video you selected is not valid.");
                        }

                    }
                }

                break;

            // recorded video
            case 1005:
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("INTENT_OUT_PATH");
                    if (path != null && overlayEditor != null) {

                        if (AudioInfoLoader.isValidVideo(this, path, logBuilder)) {
                            overlayEditor.setSelectedMedia(path, true);
                        } else {
                            ToastUtils.showToast(this, "The video you record is not valid.");
                        }
                    } else {
                        ToastUtils.showToast(this, "The video you record is not valid.");
                    }
                }

                break;

            // video picked from the gallery
            case 1002:
                if (resultCode == RESULT_OK) {
                    String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                    if (paths == null || paths.length != 1 || overlayEditor == null) {
                        Crashlytics.log("BaseCollageActivity" +
                                "onActivityResult() mSurfaceView ==null ?" + (overlayEditor == null) +
                                " paths==null?" + (paths == null));
                    } else {
                        // Unlike 1001 and 1005, this path is not run through isValidVideo and is
                        // added with false.
                        overlayEditor.setSelectedMedia(paths[0],false);
                    }
                }

                break;
            // several media picked for the empty parts
            case 1003:
                if (resultCode == RESULT_OK) {

                    // Items arrive as MediaItem objects rather than paths, so each one's media
                    // type can be checked.
                    List<MediaItem> result = data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");

                    if (result != null && overlayEditor != null) {

                        List<MediaItem> newResult = new ArrayList<>();
                        for (MediaItem item:result) {
                            // Items of type 0 skip the media check, and the rest are kept only if
                            // isValidVideo accepts them. The filtered list is added even when it
                            // ends up empty.
                            if(item.mediaType == 0 || AudioInfoLoader.isValidVideo(this, item.path, logBuilder)){
                                newResult.add(item);
                            }
                        }
                        // Example: 4 items picked with 1 rejected keeps 3 and shows the toast, and
                        // the 3 still fill empty slots.
                        if(newResult.size() != result.size()){
                            ToastUtils.showToast(this, "Some videos/photos you selected is not valid.");
                        }
                        overlayEditor.fillEmptySlots(newResult);
                    } else {
                        ToastUtils.showToast(this, "Some videos you selected is not valid.");
                        Crashlytics.log("BaseCollageActivity" +
                                "onActivityResult() mSurfaceView ==null ?" + (overlayEditor == null) +
                                " paths==null?" + (result == null));
                    }
                }
                break;
            // background image picked
            case 1004:
                if (resultCode == RESULT_OK) {
                    String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                    if (paths != null && paths.length == 1) {
                        // The new item gets an empty name and the picked path as its texture. It
                        // reaches the editor only when onLoadStart passes backgroundItem on, and
                        // startGeneration sends its first texture path.
                        backgroundItem = new BlurBackgroundItem("");
                        backgroundItem.setTexturePath(paths[0]);
                    } else {
                        ToastUtils.showToast(this, "Error: Uri is empty, Please email us to fix it");
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * With the part panel current, back first lets the panel close its own submenu, then pops the
     * back stack, and otherwise clears the selection and returns to the default panel. For any
     * other panel, back uses the base behaviour.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == trimFragment) {
            // Tells the trim panel it is being left before the base class pops it.
            trimFragment.setLeaving(true);
        }
        if (currentFragment == collagePartFragment) {
            if (collagePartFragment != null && collagePartFragment.onBackPressed()) {
                Logger.log("BaseCollageActivity", "fragment has submenu");
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return;
            } else {
                // With no editor or no default panel the activity finishes, yet the steps below
                // still run for whichever of the two exists.
                if (overlayEditor == null || defaultFragment == null) {
                    finish();
                }
                if (overlayEditor != null) {
                    overlayEditor.clearOverlays();
                    overlayEditor.requestRender();
                }
                if (defaultFragment != null) {
                    currentFragment = defaultFragment;
                    showEditorFragment();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each panel button opens its panel only when that panel is neither current nor already added,
     * so a repeated tap does nothing. The base class still sees every click afterwards.
     */
    @Override
    public void onBtnClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_editor_music) {
            if (currentFragment != musicFragment && !musicFragment.isAdded()) {
                Bundle arguments = musicFragment.getArguments();

                if (arguments == null) {
                    arguments = new Bundle();
                    try {
                        musicFragment.setArguments(arguments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The music panel always receives a length of 100 here.
                arguments.putInt("BUNDLE_VIDEO_LENGTH", 100);
                currentFragment = musicFragment;
                showEditorFragment();
            }
        } else if (id == R.id.btn_editor_layout) {
            if (currentFragment != assetPickerFragment && !assetPickerFragment.isAdded()) {
                currentFragment = assetPickerFragment;
                showEditorFragment();
            }
        } else if (id == R.id.btn_editor_adjust) {
            if (currentFragment != collageBgFragment && !collageBgFragment.isAdded()) {
                currentFragment = collageBgFragment;
                showEditorFragment();
            }
        } else if (id == R.id.action_add) {
            // The add action asks for just enough media for the empty parts, so 2 empty parts out
            // of 4 allow up to 2 items.
            int numOfEmpty = overlayEditor.getNumOfEmpty();

            if (numOfEmpty > 0) {
                pickImages(numOfEmpty);
            } else {
                ToastUtils.showToast(this, getString(R.string.str_all_parts_filled));
            }
        } else if (id == R.id.btn_editor_record) {
            if (currentFragment != playModeFragment && !playModeFragment.isAdded()) {
                currentFragment = playModeFragment;
                showEditorFragment();
            }
        }
        super.onBtnClick(v);
    }

    @Override
    public void onPathsReady(String[] files) {
        // Each file path from the sticker source becomes a sticker on the editor.
        overlayEditor.addStickers(files);
    }

    /**
     * The source is cast to BlurBackgroundItem and applied with colour 0; the cast throws for any
     * other BlendItem.
     */
    public void onBackgroundSelected(BlendItem source) {
        backgroundItem = (BlurBackgroundItem) source;
        overlayEditor.addOperation(backgroundItem,0);
    }

    @Override
    public void onSourceLoaded(ZoomablePageView source) {
        // A loaded split layout only moves the play buttons and skips the base handling.
        if (source instanceof SplitLayout) {
            updateOverlayPositions();
        } else {
            super.onSourceLoaded(source);
        }
    }

    @Override
    public void onPathReady(String file) {
        // The ready file is added to the editor as text.
        overlayEditor.addText(file);
    }

    @Override
    public void onLoadStart() {
        // Applies the current background item, which may be null, together with the background
        // panel's colour.
        overlayEditor.addOperation(backgroundItem,collageBgFragment.getColor());
    }

    /**
     * Takes the video container out of the root layout and hides the toolbar and editor frame.
     * onResume puts the container back, still invisible, and onError restores the opacity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (rootLayout != null) {
            rootLayout.removeView(videoContainer);
        }

        if (toolbarCustomView != null) {
            toolbarCustomView.setAlpha(0f);
        }
        if (editorFrame != null) {
            editorFrame.setAlpha(0f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // indexOfChild keeps the container from being added twice, because adding a view that
        // already has a parent throws. Index 0 places it beneath the other children.
        if (rootLayout != null && rootLayout.indexOfChild(videoContainer) == -1) {
            videoContainer.setAlpha(0f);
            rootLayout.addView(videoContainer, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores one fixed entry before the base class saves state, so the saved bundle always
        // holds at least that entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean isAudioPlaying() {
        return super.isAudioPlaying();
    }

    public String[] getAudioPaths() {
        // Null while the editor does not exist yet, and callers check for that.
        return overlayEditor != null ? overlayEditor.getAudioPaths() : null;
    }

    @Override
    public void onMusicAdd(String path) {
        // Marks whether the new path is already among the editor's audio paths; path must be
        // non-null because equals is called on it.
        boolean musicExisting = false;
        String[] audioPaths = getAudioPaths();
        if (audioPaths != null) {
            for (String item :
                    audioPaths) {
                if (path.equals(item)) {
                    musicExisting = true;
                }
            }
        }


        ((CollageMusicFragment) musicFragment).setExpanded(musicExisting);
        super.onMusicAdd(path);
    }

    @Override
    public void startGeneration(Intent videoIntent) {
        // The clips go to the renderer as a parcelable list, so getItems must return an ArrayList
        // for this cast to hold.
        ArrayList<TrackClip> clips = (ArrayList<TrackClip>) overlayEditor.getItems();

        Class<?> renderActivityClass = getActivityClass(101);
        Class<?> renderServiceClass = getActivityClass(102);
        Intent intent = new Intent(this, renderActivityClass);
        intent.putExtra("INTENT_SERVICE_CLASS", renderServiceClass);

        intent.putExtra("INTENT_LAYOUT_INDEX", getLayoutIndex());
        intent.putParcelableArrayListExtra("INTENT_VIDEO_PARTS", clips);
        intent.putExtra("INTENT_VIDEO_RECORD_MODE", playModeFragment.getMode());
        // background type: 1 custom image, 2 blurred image, 3 color
        int type;
        String path = null;
        if(backgroundItem != null){
            type = backgroundItem.isCustom() ? 1 : 2;
            // Only the first texture path of the background item is sent.
            path = backgroundItem.getTexturePaths()[0];
            intent.putExtra("INTENT_VIDEO_BG_PATH",path);
        }else{
            type = 3;
        }
        intent.putExtra("INTENT_VIDEO_BG_TYPE",type);
        intent.putExtra("INTENT_VIDEO_BG_COLOR",collageBgFragment.getColor());
        intent.putExtra("INTENT_VIDEO_BORDER_WIDTH", overlayEditor.getBorderWidth());
        intent.putExtra("INTENT_VIDEO_BORDER_RADIUS", overlayEditor.getBorderRadius());
        super.startGeneration(intent);
    }

    /**
     * Creates the dialog once and reuses it. It opens only when audio paths exist and it is not
     * already added, and the paths are passed under the MusicListDialog key.
     */
    public void showMusicListDialog() {
        if (musicListDialog == null) {
            musicListDialog = new MusicListDialog();
        }
        FragmentManager fm = getSupportFragmentManager();

        // The Bundle is created once and kept, so each show overwrites the same array entry.
        Bundle bundle = musicListDialog.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            musicListDialog.setArguments(bundle);
        }

        String[] audioPaths = getAudioPaths();
        if (audioPaths != null && !musicListDialog.isAdded()) {
            bundle.putStringArray("MusicListDialog", audioPaths);
            musicListDialog.show(fm, "1");
        }
    }
}
