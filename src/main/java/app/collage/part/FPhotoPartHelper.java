/*
 * Cell helper for FPhotoOverlay cells. showMenu keeps the tapped cell as selectedOverlay and
 * builds a menu of effect, two mirrors and tilt, which it reuses until menuType is reset.
 * addEditParams fills the editor intent for that cell, and click handling comes from
 * BasePartHelper.
 */
package app.collage.part;

import android.content.Intent;

import app.photo.CorePhotoApp;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.editor.ui.EditorOperation;
import app.activity.EditorActivity;
import app.photo.core.gl.blend.menu.MenuItem2;
import app.blend.source.FPhotoOverlay;
import app.blend.source.ZoomablePageView;
import editor.gl.EditorGLSV;
import editor.gl.BaseOverlayGLSV;

import java.io.File;

public class FPhotoPartHelper extends BasePartHelper {

    public FPhotoPartHelper(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glSV) {
        super(activity, operation, glSV);
    }

    @Override
    protected void addEditParams(Intent intent) {
        if (selectedOverlay != null) {
            // Makes the GL view's current overlay the selected cell and names the output after its
            // id in the cache dir, e.g. id 3 gives .3.jpg. With no selection the intent stays
            // unchanged.
            int lastOutputId = ((FPhotoOverlay) selectedOverlay).getOverlayId();
            ((EditorGLSV) glView).setCurOverlayId(lastOutputId);

            String[] paths = new String[]{selectedOverlay.getImagePath()};
            intent.putExtra("INTENT_PATHS", paths);
            intent.putExtra("INTENT_OUT_PATH", new File(activity.getCacheDir(), "." + lastOutputId + ".jpg").getAbsolutePath());
        }
    }

    @Override
    public void onScaleChanged(float scale) {
        // Scale changes need no handling here.
    }

    @Override
    public void showMenu(ZoomablePageView overlay) {
        Logger.debug("PartHelper", "PartFPhotoHelper showMenu() ");
        // A null or non-FPhotoOverlay tap clears the selection and leaves the menu as it was.
        if (overlay == null || !(overlay instanceof FPhotoOverlay)) {
            selectedOverlay = null;
            return;
        }

        selectedOverlay = overlay;
        selectedIndex = -1;
        setMenuSelection(selectedIndex);
        // menuType 1 with a non-empty list means this menu is already built; the selection is
        // still reset above.
        if (menuType == 1 && menuItems.size() > 0) return;

        menuItems.clear();

        menuItems.add(new MenuItem2(activity.getString(R.string.editor_common_effect),
                "menus/menu_effect.png", 204));

        menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_mirror_h),
                "menus/flip_h.png", 207));

        menuItems.add(new MenuItem2(activity.getString(R.string.editor_collage_mirror_v),
                "menus/flip_v.png", 208));

        menuItems.add(new MenuItem2(activity.getString(R.string.editor_tilt),
                "menus/menu_tilt.png", 210));

        // Low-memory devices get extraMenuItems appended after the four fixed entries.
        if (CorePhotoApp.isLowMemory(activity)) {
            menuItems.addAll(extraMenuItems);
        }

        menuType = 1;
        notifyMenuChanged();
    }
}
