/*
 * Cell helper for PhotoOverlay cells that builds one of two menus, one for a cell with an image
 * and one for an empty cell, and runs a two-tap swap. The swap works across calls: id 201 makes
 * PhotoSwapHintListener set swapPending and show a hint. The next PhotoOverlay passed to showMenu
 * is then swapped with the cell recorded in lastOutputId instead of being selected. Ids 206, 202,
 * 203 and 201 are deferred through listeners, and everything else goes to BasePartHelper.
 * lastOutputId also names the editor's output file.
 */
package app.collage.part;

import android.content.Intent;
import android.graphics.RectF;

import app.photo.CorePhotoApp;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.editor.ui.EditorOperation;
import app.activity.EditorActivity;
import app.photo.core.gl.blend.menu.MenuItem2;
import app.photo.core.gl.blend.menu.MenuItemData;
import app.blend.source.PhotoOverlay;
import app.blend.source.ZoomablePageView;
import editor.gl.BaseOverlayGLSV;

import java.io.File;

public class PhotoPartHelper extends BasePartHelper {
    /**
     * Set by PhotoSwapHintListener and cleared after one swap or by resetMenuType. A non-photo tap
     * leaves it set.
     */
    boolean swapPending;

    /**
     * Output id of the last cell shown or swapped; it is the swap source and the name of the
     * editor's output file.
     */
    private int lastOutputId;

    public PhotoPartHelper(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glSV) {
        super(activity, operation, glSV);
    }

    @Override
    public void showMenu(ZoomablePageView overlay) {
        if (overlay instanceof PhotoOverlay) {
            PhotoOverlay photoOverlay = (PhotoOverlay) overlay;
            int newOutputId = photoOverlay.getOutputId();
            if (swapPending) {
                // For example, with cell 2 shown and swap armed, tapping cell 5 swaps 2 and 5 and
                // makes 5 the new source; selection and menu are left untouched.
                glView.swapOverlays(lastOutputId, newOutputId);
                glView.requestRender();

                lastOutputId = newOutputId;
                swapPending = false;
                return;
            }
            Logger.debug("PartHelper", "showMenu() selectedOverlay:" + selectedOverlay + " overlay:" + photoOverlay);
            selectedOverlay = photoOverlay;
            selectedIndex = -1;
            setMenuSelection(-1);

            lastOutputId = newOutputId;
            Logger.debug("PartHelper", "showMenu() menus.size:" + menuItems.size());
            // The selection and lastOutputId are updated even when this returns. The current menu
            // is kept for an image cell with menuType 1, or for an empty cell with a non-empty
            // menuType 2 list.
            if ((photoOverlay.hasImage() && menuType == 1)
                    || (!photoOverlay.hasImage() && menuType == 2 && menuItems.size() > 0)) {
                return;
            }
            menuItems.clear();
            // Positions follow this order and onMenuClick maps positions to ids, so locking shifts
            // them: swap (201) is at index 4 unlocked but 3 when change (203) is left out.
            if (((PhotoOverlay) selectedOverlay).hasImage()) {
                menuItems.add(new MenuItem2(activity.getString(R.string.editor_common_effect),
                        "menus/menu_effect.png", 204));
                menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_mirror_h),
                        "menus/flip_h.png", 207));
                menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_mirror_v),
                        "menus/flip_v.png", 208));
                if (!locked) {
                    menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_change),
                            "menus/part_gallery.png", 203));
                }
                menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_swap),
                        "menus/menu_swap.png", 201));
                menuItems.add(new MenuItem2(activity.getString(R.string.editor_action_rright),
                        "menus/menu_rotate_right.png", 209));
                if (!locked) {
                    menuItems.add(new MenuItem2(activity.getString(R.string.editor_tilt),
                            "menus/menu_tilt.png", 210));
                }

                // extraMenuItems go after the fixed entries only on low-memory devices.
                if (CorePhotoApp.isLowMemory(activity)) {
                    menuItems.addAll(extraMenuItems);
                }
                menuType = 1;
            } else {
                menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_bgcolor),
                        "menus/menu_color.png", 206));
                menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_camera),
                        "menus/part_camera.png", 205));
                menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_gallery),
                        "menus/part_gallery.png", 202));
                menuType = 2;
            }

            notifyMenuChanged();
        } else {
            // Any other overlay, null included, clears the selection but keeps the menu and any
            // pending swap.
            selectedOverlay = null;
        }
    }

    @Override
    public void onMenuClick(int position) {
        Logger.debug("PartHelper", "onMenuClick() position:" + position + " menu.size:" + menuItems.size());
        if (position >= menuItems.size()) return;

        int menuId = ((MenuItemData) menuItems.get(position)).getId();
        switch (menuId) {
            case 206: {
                // The overlay id is read at click time, before the animation; with no cell selected
                // the entry does nothing.
                if (selectedOverlay == null) break;
                int overlayId = ((PhotoOverlay) selectedOverlay).getOverlayId();
                runAfterAnimation(new PhotoBgColorListener(this, overlayId));
                break;
            }

            // Ids 202 and 203 share one path: event 1002 after the animation.
            case 202:
            case 203: {
                runAfterAnimation(new PhotoCloseListener(this));
                break;
            }

            case 201: {
                runAfterAnimation(new PhotoSwapHintListener(this));
                break;
            }

            default:
                super.onMenuClick(position);
                break;
        }
    }

    @Override
    public boolean resetMenuType() {
        // Dropping a pending swap here means the next tap after a reset selects a cell instead of
        // swapping.
        swapPending = false;
        return super.resetMenuType();
    }

    @Override
    public void applyCurOverlayId(int id) {
        ((PhotoOverlay) selectedOverlay).setPartIndex(id);
        // Requires a selected PhotoOverlay, since the cast above runs without a check.
        glView.requestRender();
    }

    @Override
    protected void addEditParams(Intent intent) {
        RectF rectF = glView.getViewPort();
        float percentW = 1.0f;
        float percentH = 1.0f;
        if (rectF != null) {
            percentW = rectF.right / (float) glView.getWidth();
            percentH = rectF.bottom / (float) glView.getHeight();
        }
        // Needs a selected cell. It sends the cell's single image path and writes to
        // .<lastOutputId>.jpg in the cache dir, e.g. .7.jpg for id 7.
        String[] paths = new String[]{selectedOverlay.getImagePath()};
        intent.putExtra("INTENT_PATHS", paths);
        intent.putExtra("INTENT_OUT_PATH", new File(activity.getCacheDir(), "." + lastOutputId + ".jpg").getAbsolutePath());
    }
}
