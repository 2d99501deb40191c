/*
 * Builds the background menu for an editor view and applies picks to the view. initMenus adds the
 * texture entry (603), the colour entry (604) unless the view is a BaseShapeGLSV, and then
 * whatever addBlurItem adds. A menu tap loads the matching list and shows it once the menu has
 * animated out; an item tap stores the item and its index, highlights it and calls
 * updateOperation, which sets the view's background and tells the operation it changed. randomize
 * takes the same path with a random texture.
 */
package app.photo.core.editor.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.velsavex.squarevideo.R;

import app.activity.EditorActivity;
import app.blend.item.BlendItem;
import app.blend.item.ColorItem;
import app.editor.ui.BaseEditorController;
import app.editor.ui.EditorOperation;
import app.photo.core.gl.blend.menu.MenuItem2;
import app.photo.core.gl.blend.menu.MenuItemData;
import editor.gl.BaseOverlayGLSV;
import editor.gl.BaseShapeGLSV;

import java.util.ArrayList;
import java.util.List;

/**
 * The background menu: textures (603) and, where the view takes one, a plain colour (604). The
 * item picked becomes currentItem and goes to the view's background.
 */
public class EditorMenuController extends BaseEditorController {
    /**
     * The view, as the collage helpers name it.
     */
    public final BaseOverlayGLSV glView;
    /**
     * While set, entries that change a collage's pictures are left out.
     */
    public boolean locked;
    /**
     * The background item last chosen; null until a pick, a random choice or a subclass sets it.
     */
    protected BlendItem currentItem;
    /**
     * Index of currentItem in the shown list; -1, set in initData, means nothing has been picked.
     */
    protected int currentIndex;

    public EditorMenuController(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glsv) {
        super(activity, operation, glsv);
        glView = glsv;
    }

    @Override
    protected void initData() {
        super.initData();
        currentIndex = -1;
    }

    @Override
    protected void initMenus() {
        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(context.getString(R.string.editor_texture), "menus/menu_texture.png", 603));
        // A shape view reads a value without an item as a shape, not a colour.
        if (!(surfaceView instanceof BaseShapeGLSV)) {
            menuItems.add(new MenuItem2(context.getString(R.string.editor_collage_bgcolor), "menus/menu_color.png", 604));
        }
        addBlurItem();
    }

    /**
     * Empty here, so only 603 and 604 appear unless a subclass adds an entry.
     */
    protected void addBlurItem() {
    }

    @Override
    public void onMenuClick(int position) {
        // Taps past the end of the menu list are ignored.
        if (position >= menuItems.size()) {
            return;
        }
        final int id = ((MenuItemData) menuItems.get(position)).getId();
        // Only 603 and 604 have lists; any other id leaves the menu as it is.
        final List<BlendItem> list = id == 603 ? operation.getTextures() : id == 604 ? ColorItem.createPalette() : null;
        if (list != null) {
            // The list is shown only after the menu view has animated out, so the two do not
            // overlap.
            runAfterAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showItems(id, list);
                }
            });
        }
    }

    @Override
    public void onItemClick(int position) {
        onSelectItemPosition(position);
    }

    public void onSelectItemPosition(int position) {
        // The item comes from the list being shown, so position must index that list.
        currentItem = getItems().get(position);
        currentIndex = position;
        selectItem(position);
        updateOperation();
    }

    public void selectItem(int index) {
        setSelectedItem(index);
    }

    /**
     * Puts currentItem on the view's background; a colour goes as the value with no item.
     */
    public void updateOperation() {
        // A colour goes as a null item plus its colour value, and anything else as the item with
        // -1; a null currentItem therefore sends null and -1.
        if (currentItem instanceof ColorItem) {
            surfaceView.setOperation(null, ((ColorItem) currentItem).getColor());
        } else {
            surfaceView.setOperation(currentItem, -1);
        }
        operation.onChanged();
    }

    public void hideControls() {
        operation.getStrip().hideValueBar();
    }

    /**
     * A random texture.
     */
    public void randomize() {
        List<BlendItem> textures = operation.getTextures();
        if (!textures.isEmpty()) {
            // Picks an index from 0 up to size - 1. Example: eight textures and Math.random()
            // returning 0.99 give (int) 7.92 = 7.
            currentIndex = (int) (Math.random() * textures.size());
            currentItem = textures.get(currentIndex);
            updateOperation();
        }
    }

    /**
     * Overridden by the cell helper, which applies a random effect to the selected cell instead.
     */
    public void applyRandomBg() {
        randomize();
    }

    public void runAfterAnimation(Animator.AnimatorListener listener) {
        animateMenuViewOut(listener);
    }

    /**
     * Opens the list of items under the given menu id, as a menu tap does.
     */
    public void dispatch(int id, List<BlendItem> items) {
        showItems(id, items);
    }

    /**
     * This overload forwards the id and value to the operation without showing anything.
     */
    public void dispatch(int id, int value) {
        operation.dispatch(id, value);
    }

    public void fireEvent(int code) {
        operation.fireEvent(code);
    }
}
