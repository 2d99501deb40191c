/*
 * Runs a collage editor in mode 31 on a CollageGLSV. loadContent turns each input path into a cell
 * and computes the layout, which onReset later hands to the view. Two helpers share the menus:
 * partHelper serves the tapped cell and backgroundHelper serves everything else; the selection
 * callbacks choose between them. The border bar, colour picks for empty cells, incoming images,
 * edits and crops all change the view and then call onChanged. Subclasses change the cell type,
 * cell helper and layout through the create hooks.
 */
package app.presenter.editor;

import com.velsavex.squarevideo.R;

import app.activity.EditorActivity;
import app.blend.item.ColorItem;
import app.blend.source.EditableOverlay;
import app.blend.source.PhotoOverlay;
import app.blend.source.TappableOverlay;
import app.blend.source.ZoomablePageView;
import app.collage.part.BlurBgPartHelper;
import app.collage.part.PhotoPartHelper;
import app.curve.impl.BorderStyle;
import app.editor.ui.EditorOperation;
import app.photo.core.editor.collage.PartHelper;
import editor.gl.BaseGLSV;
import editor.gl.BaseOverlayGLSV;
import editor.gl.CollageGLSV;

import com.velsavex.corephoto.support.assets.CollageAssets;

import java.util.List;

/**
 * The grid collage: a cell a photo, laid out by the grid template INTENT_TEMPLATE_INDEX of that
 * many cells, else in even rows. A tapped cell opens its menu; with none selected the menu tab
 * shows the background's.
 */
public class PickerPresenter extends EditorOperation {
    /**
     * Made by createPartHelper in createMenus; it must exist before any selection callback,
     * canQuit or save.
     */
    protected PartHelper partHelper;
    protected BlurBgPartHelper backgroundHelper;
    /**
     * Rebuilt by every addCells call and passed to the view only in onReset.
     */
    private BorderStyle layout;
    /**
     * The overlay id of the cell whose colour is being picked, else -1.
     */
    private int colorTarget = -1;

    public PickerPresenter(EditorActivity activity) {
        super(activity);
    }

    @Override
    protected int getMode() {
        return 31;
    }

    @Override
    protected BaseGLSV createSurfaceView() {
        return new CollageGLSV(activity, this, debugLog);
    }

    @Override
    protected void loadContent() {
        addCells(paths);
    }

    /**
     * A cell a path; a null path leaves its cell empty. The layout follows the new count of cells
     * at the next reset.
     */
    protected void addCells(String[] cellPaths) {
        // New cells are appended to the view's own overlay list, not to a copy.
        List<ZoomablePageView> cells = surfaceView.getOverlays();
        for (String path : cellPaths) {
            TappableOverlay cell = createCell(path);
            // The part index is the list size before the add, so numbering continues after
            // existing cells. Example: two cells and three new paths give indexes 2, 3, 4 and a
            // layout for five.
            cell.setPartIndex(cells.size());
            cells.add(cell);
        }
        // The template index defaults to 0 when the intent has none.
        layout = createLayout(cells.size(), activity.getIntent().getIntExtra("INTENT_TEMPLATE_INDEX", 0));
    }

    protected TappableOverlay createCell(String path) {
        return new PhotoOverlay(activity, 0, path, 0);
    }

    /**
     * Hook; the classic collage returns a TiltPartHelper instead.
     */
    protected PartHelper createPartHelper() {
        return new PhotoPartHelper((EditorActivity) activity, this, (BaseOverlayGLSV) surfaceView);
    }

    protected BorderStyle createLayout(int count, int index) {
        return CollageAssets.createLayout(count, index);
    }

    @Override
    protected void createMenus() {
        // refreshMenu runs once on the new helper before the background helper is made.
        partHelper = createPartHelper();
        partHelper.refreshMenu();
        backgroundHelper = new BlurBgPartHelper((EditorActivity) activity, this, (BaseOverlayGLSV) surfaceView);
        // The menu tab shows the background helper's menus.
        menu = backgroundHelper;
        // Event 1003 fires when there are no cells or any cell is empty.
        if (surfaceView.getOverlays().isEmpty() || surfaceView.getNumOfEmpty() > 0) {
            fireEvent(1003);
        }
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // The blurred background is loaded before it is applied.
        backgroundHelper.loadBlurBgOnce();
        backgroundHelper.updateOperation();
    }

    /**
     * The view has its size: the cells are laid out in it.
     */
    @Override
    public void onReset() {
        super.onReset();
        ((CollageGLSV) surfaceView).setCollage(layout, true);
    }

    @Override
    public void onSourceChanged(ZoomablePageView source) {
        // The base showMenu always stores a non-null source, so the null check only matters for a
        // subclass that clears it; a null source shows the background menus.
        if (source != null) {
            partHelper.showMenu(source);
            if (partHelper.selectedOverlay != null) {
                partHelper.showMenus();
            }
        } else {
            backgroundHelper.showMenus();
        }
    }

    @Override
    public void onSourceSelected(ZoomablePageView source) {
        onSourceChanged(source);
    }

    @Override
    public void onButtonClick(int id) {
        // Every button clears the pending colour target, so later item taps go back to the normal
        // path.
        colorTarget = -1;
        if (id == R.id.btn_value) {
            // The border button clears the active menu and shows the ratio bar with the width
            // times 10, the inverse of onRatioChanging; the click ends here.
            activeMenu = null;
            strip.showRatioBar(activity.getString(R.string.editor_border), surfaceView.getBorderWidth() * 10);
            strip.setGridVisible(false);
            strip.slideIn(null);
            return;
        }
        if (id == R.id.btn_random) {
            // Cell effects are restored before the random background, and then the base class
            // handles random as well.
            partHelper.restoreEffects();
            backgroundHelper.applyRandomBg();
        }
        super.onButtonClick(id);
    }

    /**
     * The border is up to a tenth of the width.
     */
    @Override
    public void onRatioChanging(float ratio) {
        // Example: a bar value of 0.3 sets a border of 0.03, and a border of 0.05 opens the bar at
        // 0.5.
        surfaceView.setBorderWidth(ratio / 10);
    }

    /**
     * 206: the fill colour of the empty cell with that overlay id.
     */
    @Override
    public void dispatch(int id, int value) {
        // Ids other than 206 are ignored and not passed to the base class.
        if (id == 206) {
            colorTarget = value;
            showMenu(null, ColorItem.createPalette(), -1);
            strip.slideIn(null);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The palette path is taken only while no menu is active and a target id is set.
        if (activeMenu != null || colorTarget < 0) {
            super.onItemClick(position);
            return;
        }
        // The item is read as a ColorItem, as dispatch shows the palette; every cell with the
        // target overlay id is coloured, whether none, one or several. The target stays set, so
        // further taps recolour the same cells.
        int color = ((ColorItem) strip.getItems().get(position)).getColor();
        for (ZoomablePageView cell : surfaceView.getOverlays()) {
            if (((TappableOverlay) cell).getOverlayId() == colorTarget) {
                ((TappableOverlay) cell).setColor(color);
            }
        }
        strip.setSelectedIndex(position);
        surfaceView.requestRender();
        onChanged();
    }

    /**
     * The picked photos fill the empty cells, or with none empty come as new cells.
     */
    public void loadImages(String[] images) {
        // With any empty cell the images go to the view's setOverlayTexts and no cell is added;
        // otherwise they become new cells, whose layout waits for the next reset.
        if (surfaceView.getNumOfEmpty() > 0) {
            surfaceView.setOverlayTexts(images);
        } else {
            addCells(images);
        }
        onChanged();
    }

    /**
     * The selected cell shows its edited picture.
     */
    public void onImageEdited(String path) {
        ZoomablePageView cell = partHelper.selectedOverlay;
        // With no selected cell the edited path is ignored.
        if (cell != null) {
            cell.setLabel(path);
            ((EditableOverlay) cell).setTextureLoaded(false);
            surfaceView.requestRender();
            onChanged();
        }
    }

    /**
     * A cropped picture becomes the background.
     */
    public void onImageCropped(String path) {
        backgroundHelper.setCustomBgPath(path);
        backgroundHelper.updateOperation();
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * An open list closes first.
     */
    @Override
    public boolean canQuit() {
        // Example: with an item list open, resetMenuType closes it and returns true, so canQuit
        // returns false and the editor stays.
        return !partHelper.resetMenuType();
    }

    @Override
    protected void prepareSave() {
        // The pre-save step goes to whichever cell helper createPartHelper made.
        partHelper.prepareSave();
    }
}
