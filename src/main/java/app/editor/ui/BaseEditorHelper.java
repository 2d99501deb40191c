/*
 * Base helper for an editor screen. On the first load start it builds the texture, effect and
 * aspect-ratio option lists and picks default selections. It then sends the selected effect and
 * texture to the GL surface view. resetOperations can re-roll those selections from pending
 * operation codes before applying them. initHelper must run before any reset or apply, and
 * surfaceView must be set before those calls and before onReset. Most listener callbacks here do
 * nothing, so subclasses can override only the ones they need.
 */
package app.editor.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.activity.BaseActivity;
import app.blend.callback.BlendListener;
import app.blend.item.BlendItem;
import app.filter.shape.ShapeSource;
import app.blend.item.TextureOperation;
import app.blend.source.ZoomablePageView;
import editor.gl.BaseGLSV;
import editor.gl.BaseOverlayGLSV;

import com.velsavex.corephoto.support.OptionsFactory;
import com.velsavex.corephoto.support.RendererSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BaseEditorHelper extends BaseView implements BlendListener, BaseView.Callback {

    /**
     * Built from the app's assets in initHelper, and null until then.
     */
    protected List<BlendItem> assetFilters;
    protected List<BlendItem> allFilters;
    protected List<BlendItem> aspectRatios;
    /**
     * Subset of allFilters that is not hidden and is not a ShapeSource, used for random effect
     * picks.
     */
    protected List<BlendItem> selectableFilters;

    protected BlendItem selectedAsset;
    protected BlendItem selectedFilter;
    protected BlendItem selectedAspectRatio;

    /**
     * Width-to-height ratio of the surface. initHelper sets it to 1, and a value of exactly 1
     * turns on overlay rotation in onReset.
     */
    protected float whRatio;

    /**
     * When null, resetOperations re-rolls nothing.
     */
    protected Set<String> pendingOperations;

    protected String glRendererName;

    protected StringBuilder debugLog = new StringBuilder();

    public BaseGLSV surfaceView;

    /**
     * Makes initHelper run only once, on the first onLoadStart.
     */
    private boolean helperInitialized;
    /**
     * Makes the banner ad load only on the first startScene.
     */
    private boolean contentStarted;

    int stage;

    protected void onHookL() {

    }

    protected void onHookM() {

    }

    protected void onHookN() {

    }

    public void onResume() {

    }

    BaseEditorHelper(BaseActivity activity) {
        this(activity, activity.findViewById(R.id.root_rl));
    }

    BaseEditorHelper(BaseActivity activity, View view) {
        super(activity, view);
        debugLog.append(getClass().getName()).append(" ");
    }

    /**
     * Picks one list uniformly, then one item uniformly. Math.random() is below 1, so each index
     * stays in range. For example, with 2 lists and a roll of 0.6 the index is (int)1.2 = 1, so
     * the second list is used; with size 4 and a roll of 0.3 the item index is also 1.
     */
    public BlendItem pickRandom(List<BlendItem>... lists) {
        if (lists == null) return null;
        if (lists.length == 1) {
            int index = (int) (Math.random() * lists[0].size());
            return lists[0].get(index);
        } else {
            List<BlendItem> list = lists[(int) (Math.random() * lists.length)];
            int index = (int) (Math.random() * list.size());
            return list.get(index);
        }
    }

    @Override
    public void onReset() {
        // The surface view is resized on the UI thread.
        activity.runOnUiThread(() -> {
            surfaceView.setWhRatio(whRatio);
            OptionsFactory.adjustResolution(container, whRatio, surfaceView);
            Logger.log("BaseUIHelper", "onViewReady()" + " whRatio:" + whRatio);
            // Overlay rotation is on only for a square ratio.
            if (surfaceView instanceof BaseOverlayGLSV)
                ((BaseOverlayGLSV) surfaceView).setEnableOverlayRotate(1 == whRatio);
        });
    }

    public void onMenuItemSelected(int id) {
        // The settings menu item and the camera settings button both open the settings panel.
        boolean proceed = (id == R.id.action_settings || id == R.id.camera_settings_btn);
        if (proceed) {
            show(new SettingsPanel(this));
        }
    }

    @Override
    public void onError() {
        activity.runOnUiThread(this::startScene);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        onCancel();
    }

    @Override
    public void onLoadStart() {
        if (!helperInitialized) {
            initHelper();
            helperInitialized = true;
        }
        // Stage 5 is set on every load start, after the one-time initialization.
        stage = 5;
    }

    @Override
    public void onIntA(int featureId) {

    }

    @Override
    public void onFloatA(float value) {

    }

    @Override
    public void onBoolA(boolean value) {

    }

    @Override
    public void onFloatB(float value) {

    }

    @Override
    public void onFloatC(float value) {

    }

    @Override
    public void onFloatD(float value) {

    }

    @Override
    public void onIntD(int additional) {

    }

    @Override
    public void onProgress(int total) {

    }

    @Override
    public void onSourceChanged(ZoomablePageView source) {

    }

    @Override
    public void onSourceLoaded(ZoomablePageView source) {

    }

    @Override
    public void onSourceSelected(ZoomablePageView view) {
    }


    public void setStage(int stage) {
        this.stage = stage;
    }

    protected void addSurfaceView() {
        Logger.log("BaseUIHelper", "addSurfaceViewDelayed()");
        // The no-argument Handler posts to the calling thread's Looper, and the view is added 100
        // ms later. Index 0 places it below the container's other children, at full width and
        // centered horizontally.
        new Handler().postDelayed(() -> {
            surfaceView.setAlpha(1f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            container.addView(surfaceView, 0, lp);
        }, 100);
    }

    protected void initHelper() {
        Logger.log("BaseUIHelper", "initHelper()");
        debugLog.append(" initHelper()");

        // With no surface view an empty name goes to supportsRenderer.
        String rendererName = (surfaceView != null) ? surfaceView.getGlRenderer() : "";

        assetFilters = OptionsFactory.createTextures(activity.getAssets());

        allFilters = OptionsFactory.createEffects(false, RendererSupport.supportsRenderer(rendererName));
        aspectRatios = OptionsFactory.createAspectRatios();

        selectableFilters = new ArrayList<>();
        for (BlendItem item : allFilters) {
            // Every effect must be a TextureOperation, or this cast throws ClassCastException.
            TextureOperation op = (TextureOperation) item;
            if (!op.isHidden() && !(item instanceof ShapeSource)) {
                selectableFilters.add(item);
            }
        }

        // allFilters and aspectRatios must be non-empty. With no textures, selectedAsset stays
        // null.
        selectedFilter = allFilters.get(0);
        if (assetFilters.size() > 0) {
            selectedAsset = assetFilters.get(0);
        }

        selectedAspectRatio = aspectRatios.get(0);
        // Each initialization starts from a square ratio, whatever was set before.
        whRatio = 1;
    }

    protected void prepareSurface() {
        activity.attachView(pageView);
        if (activity.getBusyView() != null) {
            activity.getBusyView().setEnabled(false);
        }
        // The busy view, if there is one, is disabled before the page is laid out at 0, 0.
        pageView.layout(0, 0);
    }

    protected void startScene() {
        if (!contentStarted) {
            contentStarted = true;
            activity.loadBannerAd();
        }
        // onCancel runs on every call, not just the first.
        onCancel();
    }

    protected void randomizeSelectedFilter() {
        if (selectableFilters != null) {
            // For a non-empty list the index is always valid; for example, a size of 5 and a roll
            // of 0.99 give 4. An empty list gives 0, the check fails and the selection is kept.
            int index = (int) (Math.random() * selectableFilters.size());
            if (index < selectableFilters.size()) {
                selectedFilter = selectableFilters.get(index);
            }
        }
    }

    protected void randomizeSelectedAsset() {
        if (assetFilters != null) {
            // Same rule as for effects: an empty texture list leaves selectedAsset unchanged.
            int index = (int) (Math.random() * assetFilters.size());
            if (index < assetFilters.size()) {
                selectedAsset = assetFilters.get(index);
            }
        }
    }

    public void resetOperations() {
        clearState();
        // -1 marks that no item is pending after the state is cleared.
        pendingIndex = -1;

        if (pendingOperations != null) {
            // "0" re-rolls the filter, "1" re-rolls the texture asset
            for (String s : pendingOperations) {
                if ("0".equals(s)) {
                    randomizeSelectedFilter();
                } else if ("1".equals(s)) {
                    randomizeSelectedAsset();
                }
            }
        }
        // The apply step runs even when nothing was re-rolled, so the surface always gets the
        // current selections.
        applyOperation();
    }

    protected void applyOperation() {
        // selectedAsset may be null here when no textures were found.
        surfaceView.setOperation(selectedFilter, selectedAsset);
    }

    public void onPause() {
        // fails unless a subclass overrides it
        throw null;
    }
}
