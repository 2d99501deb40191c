/*
 * Owns the thumbnail strip and routes its events. Tab buttons slide the strip out with a listener
 * for the chosen stage. A tap goes either to the active menu controller or, for the current stage,
 * sets the selected filter, asset or aspect ratio and flashes the strip. Value bar events go to
 * the active menu or set the view's split. onBitmapReady writes the rendered picture to outputPath
 * and then calls onSaved, which either returns the path to the caller or opens the preview.
 */
package app.editor.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;

import com.velsavex.squarevideo.R;

import app.activity.BaseActivity;
import app.blend.item.BlendItem;
import app.blend.item.ImageOverlay;
import app.photo.Logger;

import com.velsavex.corephoto.support.ToastUtils;

import java.util.List;

/**
 * A presenter with the strip of thumbnails: its tabs open the effects (stage 1), the textures
 * (stage 2), the aspect ratios (stage 3) or the value bar (stage 4); a menu controller may take the
 * strip over. A picture it renders is saved to outputPath.
 */
public abstract class EditorScreen extends BaseEditorHelper implements ThumbnailStrip.Listener {
    /**
     * The list the strip shows for the current stage. currentIndex is the selection in it and is
     * -1 after clearState.
     */
    List<BlendItem> currentList;
    int currentIndex;
    protected final ThumbnailStrip strip;
    /**
     * The menu that holds the strip, or null while it shows the editor's own lists.
     */
    protected BaseEditorController activeMenu;
    protected String outputPath;

    EditorScreen(BaseActivity activity) {
        super(activity);
        strip = activity.findViewById(R.id.strip);
        pageView = strip;
        // A screen without a strip skips the listener.
        if (strip != null) {
            strip.setListener(this);
        }
    }

    @Override
    public void onButtonClick(int id) {
        if (id == R.id.btn_effect) {
            openStage(new FilterIndexListener(this));
        } else if (id == R.id.btn_texture) {
            openStage(new AssetIndexListener(this));
        } else if (id == R.id.btn_ratio) {
            openStage(new DefaultIndexListener(this));
        } else if (id == R.id.btn_value) {
            openStage(new SplitValueListener(this));
        } else if (id == R.id.btn_random) {
            strip.flash(new ResetAnimListener(this));
        } else {
            onMenuItemSelected(id);
        }
    }

    private void openStage(Animator.AnimatorListener listener) {
        // Any menu loses the strip before a stage opens, so taps go back to the editor's lists.
        activeMenu = null;
        strip.slideOut(listener);
    }

    /**
     * Lets menu (null: the presenter itself) take the strip over, showing items.
     */
    protected void showMenu(BaseEditorController menu, List<BlendItem> items, int selected) {
        activeMenu = menu;
        strip.setItems(items, selected);
    }

    /**
     * Closes the strip; it opens again from a tab.
     */
    public void closeStrip() {
        activeMenu = null;
        // The listener hides the value bar and the grid once the slide-out ends.
        strip.slideOut(new OnSecondaryAnimEndListener(this));
    }

    void updateStage(int stage) {
        // The stage is set before the strip is filled, because onItemClick reads it to decide what
        // a tap selects.
        this.stage = stage;
        strip.setItems(currentList, currentIndex);
        strip.slideIn(new OnAnimEndListener(this));
    }

    void applySplitValue(int stage, int labelRes, float value) {
        this.stage = stage;
        // false marks this bar as the editor's own rather than a menu's.
        strip.showValueBar(activity.getString(labelRes), value, false);
        strip.setGridVisible(false);
        strip.slideIn(new OnAnimEndListener(this));
    }

    void onAnimEnd() {
        Logger.log("EditorScreen", "stage " + stage + " shown");
    }

    void onSecondaryAnimEnd() {
        strip.hideValueBar();
        strip.setGridVisible(false);
        strip.layout(0, 0);
    }

    void onRenderEnd() {
        // Applies the new selection, then marks the picture as changed.
        applyOperation();
        onChanged();
    }

    @Override
    public void onItemClick(int position) {
        if (activeMenu != null) {
            activeMenu.onClick(position);
            return;
        }
        // position must lie within currentList.
        BlendItem item = currentList.get(position);
        if (stage == 1) {
            selectedFilter = item;
        } else if (stage == 2) {
            selectedAsset = item;
        } else if (stage == 3) {
            selectedAspectRatio = item;
            // Items in stage 3 are ImageOverlays. Their ratio becomes whRatio, and onReset then
            // runs with it.
            whRatio = ((ImageOverlay) item).getAspectRatio();
            onReset();
        }
        currentIndex = position;
        strip.setSelectedIndex(position);
        strip.flash(new RenderAnimListener(this));
    }

    @Override
    public void onValueChanged(float value) {
        if (activeMenu != null) {
            activeMenu.onValueChanged(value);
        } else {
            // Only the final value marks a change; onValueChanging updates the view without doing
            // so.
            surfaceView.setSplitV(value);
            onChanged();
        }
    }

    @Override
    public void onValueChanging(float value) {
        if (activeMenu != null) {
            activeMenu.onSplitChanged(value);
        } else {
            surfaceView.setSplitV(value);
        }
    }

    @Override
    public void onRatioChanged(float ratio) {
        // A finished ratio change does the same work as a moving one and is also counted as a
        // change.
        onRatioChanging(ratio);
        onChanged();
    }

    @Override
    public void onRatioChanging(float ratio) {
    }

    /**
     * The picture changed from what was saved.
     */
    protected void onChanged() {
    }

    @Override
    protected void clearState() {
        currentIndex = -1;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // The base handles the bitmap first, even when it is null.
        super.onBitmapReady(bitmap);
        if (bitmap == null) {
            ToastUtils.showToast(activity, activity.getString(R.string.editor_save_failed));
            return;
        }
        // The file is written, then announced to the system, and only then is the save reported.
        ToastUtils.getInstance().saveBitmap(bitmap, outputPath);
        ToastUtils.broadcastFile(activity, outputPath);
        onSaved();
    }

    /**
     * A caller that waits for the picture gets its path; otherwise the photo preview opens.
     */
    protected void onSaved() {
        Intent intent = new Intent().putExtra("INTENT_OUT_PATH", outputPath);
        // With INTENT_DONE_TO_FINISH set, the caller gets RESULT_OK with the path and the screen
        // closes.
        if (activity.getIntent().getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            try {
                activity.startActivityForResult(intent.setClassName(activity, activity.getString(R.string.activity_photo_preview)), 1);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(activity, outputPath);
            }
        }
    }
}
