/*
 * Drives the menu of one collage cell on top of EditorMenuController, with the same view reachable
 * as glView. initMenus starts with no entries, and showMenu records the tapped cell as
 * selectedOverlay for subclasses to build on. Most other methods forward to the editor operation,
 * the activity or the view, or do nothing here; the collage presenter calls restoreEffects,
 * refreshMenu, resetMenuType and prepareSave on whichever subclass it creates. applyRandomBg acts
 * on the view's own selection rather than on selectedOverlay.
 */
package app.photo.core.editor.collage;

import app.activity.EditorActivity;
import app.blend.item.BlendItem;
import app.blend.source.EditableOverlay;
import app.blend.source.TappableOverlay;
import app.blend.source.ZoomablePageView;
import app.editor.ui.EditorOperation;
import app.photo.core.editor.controller.EditorMenuController;
import editor.gl.BaseOverlayGLSV;

import com.velsavex.corephoto.support.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of the selected collage cell. Subclasses build its entries in showMenu; the effects
 * (menu 204) are the editor's.
 */
public class PartHelper extends EditorMenuController {
    /**
     * Set by showMenu; the collage presenter reads it to choose whether to open the menus and
     * which cell receives an edited picture.
     */
    public ZoomablePageView selectedOverlay;
    /**
     * The blend of the cell being worked on.
     */
    protected BlendItem overlayBlend;
    protected int selectedIndex;
    /**
     * Entries added when memory runs low.
     */
    protected List<BlendItem> extraMenuItems = new ArrayList<>();

    public PartHelper(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glsv) {
        super(activity, operation, glsv);
    }

    @Override
    protected void initMenus() {
        // Replaces the inherited texture and colour entries with an empty list.
        menuItems = new ArrayList<>();
    }

    public void showMenu(ZoomablePageView overlay) {
        selectedOverlay = overlay;
    }

    /**
     * Closes an open list back to the cell's entries; true if one was open.
     */
    public boolean resetMenuType() {
        // A menu id other than 0 means an item list is open; showMenus brings back the top-level
        // entries. The collage presenter's canQuit returns the negation, so back first closes the
        // list.
        boolean hadSub = getMenuId() != 0;
        if (hadSub) {
            showMenus();
        }
        return hadSub;
    }

    /**
     * Drops the selection outline before the collage is drawn for saving.
     */
    public void prepareSave() {
        glView.clearOverlays();
    }

    /**
     * Empty here; the grid collage calls it before a random background.
     */
    public void restoreEffects() {
    }

    /**
     * Gives the selected cell a random effect other than overlayBlend.
     */
    @Override
    public void applyRandomBg() {
        final ZoomablePageView cell = glView.getSelectedOverlay();
        List<BlendItem> effects = loadBlendItems();
        // Cells that are not TappableOverlay, a missing selection, or an empty effect list leave
        // everything unchanged.
        if (cell instanceof TappableOverlay && !effects.isEmpty()) {
            int index = (int) (Math.random() * effects.size());
            // A match with overlayBlend moves to the next effect, wrapping. Example: five effects,
            // index 4 matching gives (4 + 1) % 5 = 0. With a single effect the index stays 0, so
            // that effect is applied anyway.
            if (effects.get(index) == overlayBlend) {
                index = (index + 1) % effects.size();
            }
            final BlendItem blend = effects.get(index);
            ((TappableOverlay) cell).setBlendItem(blend);
            // The item is set on the cell at once, while setSources runs through the view's
            // queueEvent, before the render request.
            glView.queueEvent(() -> ((EditableOverlay) cell).setSources(blend));
            glView.requestRender();
        }
    }

    /**
     * Empty here; the grid collage calls it once after creating the helper.
     */
    public void refreshMenu() {
    }

    /**
     * The effect list of the editor operation, which applyRandomBg draws from.
     */
    public List<BlendItem> loadBlendItems() {
        return operation.getEffects();
    }

    public void selectItemAt(int index) {
        setSelectedItem(index);
    }

    public void setMenuSelection(int index) {
        setSelectedItem(index);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            activity.showBusyLayer();
        } else {
            activity.hideBusyLayer();
        }
    }

    public void notifyChanged() {
        operation.onChanged();
    }

    public void finishApply() {
        glView.requestRender();
    }

    public int currentMenuId() {
        return getMenuId();
    }

    public void notifyMenuChanged() {
        showMenus();
    }

    public void applyCurOverlayId(int id) {
    }

    public void onScaleChanged(float scale) {
    }

    public void showHint(String hint) {
        ToastUtils.showToast(activity, hint);
    }
}
