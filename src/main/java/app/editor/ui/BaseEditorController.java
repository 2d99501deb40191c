/*
 * Drives a menu that borrows the editor's thumbnail strip through the EditorOperation it was
 * given. menuId records what the strip shows: 0 for the menu entries, or the id of the list or
 * value bar that an entry opened. onClick uses it to route taps. The constructor calls initData,
 * which calls initMenus, so a subclass fills menuItems there. That happens before any of the
 * subclass's field initializers or constructor body run.
 */
package app.editor.ui;

import android.animation.Animator;
import android.content.Context;

import app.activity.EditorActivity;
import app.blend.item.BlendItem;
import editor.gl.BaseOverlayGLSV;

import java.util.List;

/**
 * A menu that takes the editor's strip over: its entries (menu id 0), then the items an entry
 * opens (under the entry's id), or a value bar.
 */
public class BaseEditorController {
    public final EditorActivity activity;
    protected final EditorOperation operation;
    protected Context context;
    public BaseOverlayGLSV surfaceView;
    protected List<BlendItem> menuItems;
    private List<BlendItem> items;
    /**
     * 0 while the menu entries are shown.
     */
    private int menuId;

    public BaseEditorController(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glsv) {
        this.activity = activity;
        this.operation = operation;
        this.context = activity;
        this.surfaceView = glsv;
        initData();
    }

    protected void initData() {
        initMenus();
    }

    protected void initMenus() {
    }

    /**
     * Shows the menu's entries in the strip.
     */
    public void showMenus() {
        menuId = 0;
        // items is cleared, so getItems returns null while only the entries are shown.
        items = null;
        // Passing -1 leaves no entry selected. The call also makes this controller the operation's
        // active menu, so taps in the strip come here.
        operation.showMenu(this, menuItems, -1);
        operation.strip.slideIn(null);
    }

    public void showItems(int menuId, List<BlendItem> items) {
        this.menuId = menuId;
        this.items = items;
        operation.showMenu(this, items, -1);
        operation.strip.slideIn(null);
    }

    public List<BlendItem> getItems() {
        return items;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setSelectedItem(int index) {
        operation.strip.setSelectedIndex(index);
    }

    public void setMenuVisible(boolean visible) {
        if (visible) {
            showMenus();
        } else {
            // closeStrip also clears the operation's active menu, so taps go back to the editor.
            operation.closeStrip();
        }
    }

    public void animateMenuViewOut(Animator.AnimatorListener listener) {
        operation.strip.slideOut(listener);
    }

    /**
     * A tap in the strip: an entry of the menu, or an item of the list it opened.
     */
    void onClick(int position) {
        if (menuId == 0) {
            onMenuClick(position);
        } else {
            onItemClick(position);
        }
    }

    public void onMenuClick(int position) {
    }

    public void onItemClick(int position) {
    }

    /**
     * The value bar was let go at value.
     */
    public void onValueChanged(float value) {
        // The final value and the moving value both set the view's split, and subclasses may
        // override either one.
        surfaceView.setSplitV(value);
    }

    /**
     * The value bar moves.
     */
    public void onSplitChanged(float value) {
        surfaceView.setSplitV(value);
    }

    public void showValueBar(int id, int labelRes, float value) {
        menuId = id;
        // Claims the strip's callbacks directly, because no list goes through showMenu.
        operation.activeMenu = this;
        // true marks the bar as a menu's; the editor's own value bar passes false.
        operation.strip.showValueBar(activity.getString(labelRes), value, true);
        operation.strip.setGridVisible(false);
        operation.strip.slideIn(null);
    }
}
