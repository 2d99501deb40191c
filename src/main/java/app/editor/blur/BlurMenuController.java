/*
 * Adds a blur-background choice with id 601 at the head of the inherited editor menu and keeps one
 * BlurBackgroundItem as the default current item. Picking that choice switches rendering to blur
 * if needed and slides the menu out. BlurAnimEndListener then shows a value bar, and its changes
 * feed the surface view's split value. initData must run before setTexturePath, because the blur
 * item is created there.
 */
package app.editor.blur;

import app.activity.EditorActivity;
import app.photo.core.editor.controller.EditorMenuController;
import app.editor.ui.EditorOperation;
import app.photo.core.gl.blend.menu.MenuItem2;
import app.photo.core.gl.blend.menu.MenuItemData;
import app.blend.item.blur.BlurBackgroundItem;
import editor.gl.BaseOverlayGLSV;

public class BlurMenuController extends EditorMenuController {

    private BlurBackgroundItem blurOperation;

    public BlurMenuController(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glsv) {
        super(activity, operation, glsv);
    }

    public void setTexturePath(String path) {
        blurOperation.setTexturePath(path);
    }

    @Override
    public void onMenuClick(int position) {
        hideControls();

        if (position >= menuItems.size()) {
            return;
        }

        int menuId = ((MenuItemData) menuItems.get(position)).getId();

        switch (menuId) {


            case 601:

                // Skips updateOperation when blur is already current, so a repeat tap only reopens
                // the value bar.
                if (currentItem != blurOperation) {
                    currentItem = blurOperation;
                    updateOperation();
                }



                BlurAnimEndListener listener = new BlurAnimEndListener(this);


                animateMenuViewOut(listener);

                break;


            default:
                super.onMenuClick(position);
                break;

        }
    }

    @Override
    protected void initData() {
        super.initData();

        blurOperation = new BlurBackgroundItem("");
        currentItem = blurOperation;
        currentIndex = -1;

    }

    @Override
    protected void initMenus() {

        super.initMenus();

        if (menuItems != null) {

            MenuItem2 item = new MenuItem2(null, "menus/menu_bg_blur.png", 601);

            // Index 0 puts the blur entry before every item the base class added.
            menuItems.add(0, item);
        }
    }

    @Override
    public void randomize() {

        // One time in five the plain blur is picked instead of a random item
        if (Math.random() < 0.2) {
            currentItem = blurOperation;
            currentIndex = -1;

            updateOperation();
        } else {
            super.randomize();
        }
    }

    @Override
    public void onValueChanged(float splitV) {

        surfaceView.setSplitV(splitV);
        // Any slider move also makes blur the current item again, so the split value is shown on
        // the blur rendering.
        currentItem = blurOperation;
        updateOperation();


    }

}
