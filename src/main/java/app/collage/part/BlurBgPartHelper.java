/*
 * Background menu controller that adds a blur entry and picks blurred backgrounds at random from
 * the GL view's options. Clicking the blur entry hands off to BlurBgListener, which reads and
 * extends blurBgOps and galleryItem here. Selecting a MenuItem2 item ends with event 1005 through
 * ActionEndListener. A texture set with setCustomBgPath becomes current and serves as the fallback
 * when no blur options exist.
 */
package app.collage.part;

import com.velsavex.squarevideo.R;
import app.editor.ui.EditorOperation;
import app.activity.EditorActivity;
import app.blend.item.BlendItem;
import app.blend.item.blur.BlurBackgroundItem;
import app.photo.core.gl.blend.menu.MenuItemData;
import app.photo.core.gl.blend.menu.MenuItem2;
import app.photo.core.editor.controller.EditorMenuController;
import editor.gl.BaseOverlayGLSV;

import java.util.List;

public class BlurBgPartHelper extends EditorMenuController {
    /**
     * Refreshed from the GL view on each use; BlurBgListener may insert the gallery entry at index
     * 0.
     */
    List<BlendItem> blurBgOps;
    MenuItemData galleryItem;

    private boolean blurLoaded;
    private BlurBackgroundItem customOp;

    public BlurBgPartHelper(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glSV) {
        super(activity, operation, glSV);
        galleryItem = new MenuItem2(activity.getString(R.string.editor_collage_gallery),
                "menus/menu_add_photo.png", 102);
    }

    @Override
    protected void addBlurItem() {
        super.addBlurItem();
        if (menuItems != null) {
            // Inserted at index 0, so the blur entry (id 101) comes first; skipped when the
            // superclass left menuItems null.
            menuItems.add(0, new MenuItem2(null, "menus/menu_bg_blur.png", 101));
        }
    }

    @Override
    public void applyRandomBg() {
        // One time in four, pick a random blurred background instead.
        boolean random = (int) (Math.random() * 4) == 0;
        if (random) {
            blurBgOps = glView.getBlurBgOps();
            int blurLength = blurBgOps.size();
            if (blurLength > 0) {
                // The index is uniform over the options, e.g. 5 options and a random 0.93 give
                // 4.65, truncated to 4.
                currentItem = blurBgOps.get((int) (blurLength * Math.random()));
            } else if (customOp != null) {
                // With no blur options this falls back to the custom texture. If neither exists,
                // currentItem keeps its previous value.
                currentItem = customOp;
            }
            updateOperation();
        } else {
            super.applyRandomBg();
        }
    }

    public void loadBlurBgOnce() {
        blurBgOps = glView.getBlurBgOps();
        int blurLength = blurBgOps.size();
        // blurLoaded turns true only after a pick, so calls made while the list is empty keep
        // trying.
        if (blurLength > 0 && !blurLoaded) {
            currentItem = blurBgOps.get((int) (blurLength * Math.random()));
            blurLoaded = true;
        }
    }

    @Override
    public void onMenuClick(int position) {
        if (position < menuItems.size()) {
            if (((MenuItemData) menuItems.get(position)).getId() != 101) {
                super.onMenuClick(position);
            } else {
                runAfterAnimation(new BlurBgListener(this));
            }
        }
    }

    @Override
    public void onSelectItemPosition(int position) {
        // Only MenuItem2 items in range take the ActionEndListener path; the rest, including
        // negative positions, go to the superclass.
        if (position >= 0 && position < getItems().size() && getItems().get(position) instanceof MenuItem2) {
            runAfterAnimation(new ActionEndListener(this));
        } else {
            super.onSelectItemPosition(position);
        }
    }

    public void setCustomBgPath(String tex) {
        customOp = new BlurBackgroundItem("");
        customOp.setTexturePath(tex);
        currentItem = customOp;
    }
}
