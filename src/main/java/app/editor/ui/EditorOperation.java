/*
 * Runs a photo editor over the pictures the intent names. The constructor builds the view
 * transparent, loads the paths into it and adds it to the layout. It then reads the random
 * operations, hides the shape and cascade tabs, lets subclasses make menus, and shows the menu tab
 * only if one was made. The first onReset applies the operations. Edits, reloads and settings
 * results arrive through loadPath, reloadFromResult and refreshFromResult. The saved flag, cleared
 * by every onChanged and set by onSaved, decides whether quitting needs a prompt.
 */
package app.editor.ui;

import android.content.Intent;

import com.velsavex.squarevideo.R;

import app.activity.EditorActivity;
import app.blend.item.BlendItem;
import app.blend.source.EditableOverlay;
import app.blend.source.ZoomablePageView;
import app.photo.SettingsActivity;
import editor.gl.BaseGLSV;
import editor.gl.PlainEditorGLSV;

import com.velsavex.corephoto.support.ToastUtils;

import java.util.List;

/**
 * The presenter of a photo editor: the pictures of INTENT_PATHS in a GL view, the strip of
 * effects, textures and ratios, and saving to INTENT_OUT_PATH. Subclasses pick the view and add
 * their menus.
 */
public class EditorOperation extends EditorScreen {
    protected String[] paths;
    /**
     * False after any change; true only once a save completes.
     */
    protected boolean saved;
    /**
     * The controller the "menu" tab opens, if any.
     */
    protected BaseEditorController menu;
    private boolean viewReady;

    public EditorOperation(EditorActivity activity) {
        super(activity);
        Intent intent = activity.getIntent();
        paths = intent.getStringArrayExtra("INTENT_PATHS");
        outputPath = intent.getStringExtra("INTENT_OUT_PATH");
        // With no output path in the intent, a new JPEG file name is made.
        if (outputPath == null) {
            outputPath = ToastUtils.getOutputFile(ToastUtils.newFileName() + ".jpg").getAbsolutePath();
        }
        surfaceView = createSurfaceView();
        surfaceView.setAlpha(0f);
        // The overlays are added before the view goes into the layout.
        loadContent();
        addSurfaceView();
        onLoadStart();
        pendingOperations = SettingsActivity.getDefaultRandomOps(getMode(), activity);
        strip.setTabVisible(R.id.btn_shape, false);
        strip.setTabVisible(R.id.btn_cascade, false);
        // createMenus must run before the next line, which shows the menu tab only if menu was
        // set.
        createMenus();
        strip.setTabVisible(R.id.btn_menu, menu != null);
        startScene();
    }

    /**
     * The view has its size; the first time, the operations go on it.
     */
    @Override
    public void onReset() {
        super.onReset();
        if (!viewReady) {
            viewReady = true;
            // Subclasses override onViewReady to do more on the first reset only.
            onViewReady();
        }
    }

    protected void onViewReady() {
        resetOperations();
    }

    protected BaseGLSV createSurfaceView() {
        return new PlainEditorGLSV(activity, this, debugLog);
    }

    protected void loadContent() {
        surfaceView.addOverlays(paths);
    }

    /**
     * Makes the menu controllers that take the strip over from the "menu" tabs.
     */
    protected void createMenus() {
    }

    public List<BlendItem> getEffects() {
        return allFilters;
    }

    public List<BlendItem> getTextures() {
        return assetFilters;
    }

    public ThumbnailStrip getStrip() {
        return strip;
    }

    @Override
    public void resetOperations() {
        super.resetOperations();
        // Resetting the operations counts as a change, so saved goes false.
        onChanged();
    }

    @Override
    public void onChanged() {
        saved = false;
    }

    @Override
    public void onButtonClick(int id) {
        if (id == R.id.action_save) {
            save();
        } else if (id == R.id.btn_menu) {
            // Reached only from the menu tab, which is visible only when menu isn't null.
            menu.showMenus();
        } else {
            super.onButtonClick(id);
        }
    }

    /**
     * Pauses the GL view with the screen.
     */
    @Override
    public void onPause() {
        surfaceView.onPause();
    }

    /**
     * Resumes the GL view, and reads the random operations again, as the settings may have
     * changed them.
     */
    @Override
    public void onResume() {
        surfaceView.onResume();
        pendingOperations = SettingsActivity.getDefaultRandomOps(getMode(), activity);
    }

    /**
     * Shows the picture at path in the selected item (else the first).
     */
    public void loadPath(String path) {
        ZoomablePageView item = surfaceView.getSelectedOverlay();
        // With no selection the first overlay is used; with no overlays at all, nothing happens.
        if (item == null && !surfaceView.getOverlays().isEmpty()) {
            item = surfaceView.getOverlays().get(0);
        }
        if (item instanceof EditableOverlay) {
            // Only editable overlays take the new label. Marking the texture as not loaded makes
            // the next render read the picture at the new path.
            item.setLabel(path);
            ((EditableOverlay) item).setTextureLoaded(false);
            surfaceView.requestRender();
            onChanged();
        }
    }

    public void onEditResult(String path) {
        loadPath(path);
    }

    /**
     * The settings came back: their random operations apply at once.
     */
    public void refreshFromResult() {
        pendingOperations = SettingsActivity.getDefaultRandomOps(getMode(), activity);
        resetOperations();
    }

    /**
     * The pictures changed on disk: they are read again.
     */
    public void reloadFromResult() {
        // Every editable overlay is marked as not loaded, so the single render requested below
        // reads them all again.
        for (ZoomablePageView item : surfaceView.getOverlays()) {
            if (item instanceof EditableOverlay) {
                ((EditableOverlay) item).setTextureLoaded(false);
            }
        }
        surfaceView.requestRender();
    }

    /**
     * With nothing to lose the screen closes here; otherwise the caller asks first.
     */
    public boolean confirmQuitNeeded() {
        // When the work is saved, the screen closes here and false tells the caller not to ask.
        if (saved) {
            activity.finish();
            return false;
        }
        return true;
    }

    public boolean canQuit() {
        return true;
    }

    public void onCenterKeyPressed() {
        onButtonClick(R.id.btn_random);
    }

    /**
     * Asks for a picture: 1002 one photo from the picker, 1003 photos for the empty items, 1005 a
     * cropped picture.
     */
    public void fireEvent(int code) {
        // 1005 opens the crop screen; every other code opens the photo selector.
        String activityName = activity.getString(code == 1005 ? R.string.activity_photo_crop : R.string.activity_photo_selector);
        Intent intent = new Intent().setClassName(activity, activityName);
        if (code == 1002) {
            intent.setAction("ACTION_PICK");
        } else if (code == 1003) {
            intent.setAction("ACTION_MULTIPLE_PICK");
            intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
            // Example: with 3 empty items the picker allows 1 to 3 photos. With none empty, no
            // maximum is sent.
            if (surfaceView.getNumOfEmpty() > 0) {
                intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", surfaceView.getNumOfEmpty());
            }
        }
        // The code comes back as the request code of the result.
        activity.startActivityForResult(intent, code);
    }

    public void dispatch(int id, int value) {
    }

    protected void prepareSave() {
    }

    /**
     * Renders the picture off screen; onBitmapReady writes it.
     */
    protected void save() {
        // The busy layer goes up first, and prepareSave lets subclasses settle their state before
        // the frame is captured.
        onFinish();
        prepareSave();
        surfaceView.captureFrame(this::onBitmapReady);
    }

    @Override
    protected void onSaved() {
        // Set before the base runs, because the base may finish the activity or open the preview.
        saved = true;
        super.onSaved();
    }
}
