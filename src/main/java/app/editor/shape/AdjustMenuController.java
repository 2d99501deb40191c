/*
 * Prepends two entries to the inherited editor menu: id 601 at index 0 and id 602 at index 1.
 * After the menu slides out, 601 opens a value bar through AdjustAnimEndListener, while 602 drops
 * the current item. Value-bar changes go to the ShapeGLSV blur split, and split changes set the
 * surface view's split and request a redraw.
 */
package app.editor.shape;

import app.activity.EditorActivity;
import app.photo.core.editor.controller.EditorMenuController;
import app.editor.ui.EditorOperation;
import editor.gl.ShapeGLSV;
import app.photo.core.gl.blend.menu.MenuItem2;
import app.photo.core.gl.blend.menu.MenuItemData;
import editor.gl.BaseOverlayGLSV;

public class AdjustMenuController extends EditorMenuController {

    public AdjustMenuController(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glsv) {
        super(activity, operation, glsv);
    }

    @Override
    public void onMenuClick(int position) {
        // Controls are hidden even when the position turns out to be out of range.
        hideControls();

        if (position >= menuItems.size()) {
            return;
        }

        int menuId = ((MenuItemData) menuItems.get(position)).getId();

        switch (menuId) {

            case 601:

                AdjustAnimEndListener listener = new AdjustAnimEndListener(this);

                animateMenuViewOut(listener);

                break;

            case 602:

                // Clears the current item so only the blurred background is shown
                currentItem = null;
                currentIndex = -1;
                selectItem(currentIndex);
                updateOperation();

                break;


            default:
                super.onMenuClick(position);
                break;

        }
    }

    @Override
    protected void initData() {
        super.initData();

        currentItem = null;
        currentIndex = -1;

    }

    @Override
    protected void initMenus() {

        super.initMenus();

        if (menuItems != null) {
            MenuItem2 item = new MenuItem2(null, "menus/menu_bg_adjust.png", 601);

            menuItems.add(0, item);

            item = new MenuItem2(null, "menus/menu_bg_blur.png", 602);

            menuItems.add(1, item);
        }
    }


    @Override
    public void onValueChanged(float splitV) {
        ((ShapeGLSV) surfaceView).setBlurSplitV(splitV);
    }

    @Override
    public void onSplitChanged(float splitV) {


        surfaceView.setSplitV(splitV);

        // Asks for a new frame so the changed split is drawn.
        surfaceView.requestRender();


    }

}
