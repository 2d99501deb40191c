/*
 * Drives the menu of a selected collage cell. onMenuClick turns each entry id into one of two
 * things: an immediate flip or rotation of selectedOverlay plus a redraw, or an animator listener
 * handed to runAfterAnimation that calls back here when the menu animation ends. Effect items come
 * from menuList, which refreshMenu reloads; applyMenuItem applies one by rendering the overlay
 * through the chosen blend into a bitmap. The camera, editor and tilt screens are started for a
 * result. Subclasses build the menus in showMenu and fill the editor intents in addEditParams.
 */
package app.collage.part;

import android.content.Intent;
import android.opengl.GLES20;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.editor.ui.EditorOperation;
import app.activity.EditorActivity;
import app.blend.item.BlendItem;
import app.photo.core.gl.blend.menu.MenuItemData;
import app.blend.source.TappableOverlay;
import app.blend.source.EditableOverlay;
import app.blend.source.ZoomablePageView;
import app.photo.core.editor.collage.PartHelper;
import app.filter.gl.ExternalTextureFilter;
import editor.gl.BaseOverlayGLSV;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.ToastUtils;

import java.util.List;

public class BasePartHelper extends PartHelper {
    /**
     * Indexed by menu position in applyMenuItem and SwapSelectListener, so refreshMenu must have
     * loaded it before either runs.
     */
    List<BlendItem> menuList;
    /**
     * Reset to 0 by resetMenuType. Subclasses store 1 or 2 for the menu set they built and skip
     * rebuilding when it still fits the tapped cell.
     */
    int menuType;


    private Class<?> cameraActivity;
    private Class<?> editorActivity;
    private Class<?> tiltActivity;

    BasePartHelper(EditorActivity activity, EditorOperation operation, BaseOverlayGLSV glSV) {
        super(activity, operation, glSV);
    }

    final void openCamera() {
        try {
            if (cameraActivity == null) {
                cameraActivity = Class.forName(activity.getString(R.string.activity_collage_camera));
            }
            if (cameraActivity != null) {
                // The camera class is not launched itself; it travels in the SplashScreen extra of
                // the activity named by activity_splash.
                Class clazz = Class.forName(activity.getString(R.string.activity_splash));
                Intent intent = new Intent(activity, clazz);
                intent.putExtra("SplashScreen", cameraActivity);
                intent.putExtra("INTENT_DONE_TO_FINISH", true);

                // Results return to the activity under request code 1001, while the editor and
                // tilt launches use 2001 and 1006, so the three can be told apart.
                activity.startActivityForResult(intent, 1001);
            }
        } catch (Exception e) {
            // Any failure, such as an unresolvable class name, ends here with a toast and a log
            // entry instead of propagating.
            ToastUtils.showToast(activity, "No permission to open camera.");
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void openEditor() {
        try {
            if (editorActivity == null) {
                editorActivity = Class.forName(activity.getString(R.string.activity_collage_editor));
            }
            if (editorActivity != null) {
                Intent intent = new Intent(activity, editorActivity);
                // Only subclasses that override addEditParams can launch; the base version throws,
                // and the exception ends in the catch below.
                addEditParams(intent);

                intent.putExtra("INTENT_DONE_TO_FINISH", true);
                intent.putExtra("INTENT_PBO_RENDER", false);
                activity.startActivityForResult(intent, 2001);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    final void openTiltEditor() {
        try {
            if (tiltActivity == null) {
                tiltActivity = Class.forName(activity.getString(R.string.activity_photo_tilt));
            }
            if (tiltActivity != null) {
                Intent intent = new Intent(activity, tiltActivity);
                addEditParams(intent);
                intent.putExtra("INTENT_DONE_TO_FINISH", true);
                intent.putExtra("INTENT_PBO_RENDER", false);
                activity.startActivityForResult(intent, 1006);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean resetMenuType() {
        // Clearing menuType forces the next showMenu to rebuild, because 0 matches neither menu
        // set; the superclass result is returned as is.
        boolean hadSub = super.resetMenuType();
        menuType = 0;
        return hadSub;
    }

    @Override
    public void prepareSave() {
        // Without a tappable selection nothing is saved, not even by the superclass. Otherwise the
        // overlay's blend is copied to overlayBlend first so super.prepareSave acts on it.
        if (selectedOverlay != null && selectedOverlay instanceof TappableOverlay) {
            overlayBlend = ((TappableOverlay) selectedOverlay).getBlendItem();
            super.prepareSave();
        }
    }

    @Override
    public void restoreEffects() {
        Logger.debug("PartHelper", "restoreEffects()");
        List<ZoomablePageView> pageViews = glView.getOverlays();
        if (pageViews != null) {
            ZoomablePageView preSelected = glView.getSelectedOverlay();

            // Each tappable cell with an image is selected in turn, with overlayBlend set, so
            // super.applyRandomBg acts on that cell; the prior selection is restored afterwards.
            for (ZoomablePageView overlay : pageViews) {
                if (overlay != null && overlay instanceof TappableOverlay) {
                    TappableOverlay tappableOverlay = (TappableOverlay) overlay;
                    if (tappableOverlay.hasImage()) {
                        overlayBlend = tappableOverlay.getBlendItem();
                        glView.setSelectedOverlay(overlay);
                        super.applyRandomBg();
                    }
                }
            }
            glView.setSelectedOverlay(preSelected);
        }
    }

    @Override
    public void onSelectItemPosition(int position) {
        int subId = currentMenuId();
        if (position < getItems().size()) {
            if (subId == 204) {
                applyMenuItem(position);
            }
        }
    }

    @Override
    public void onMenuClick(int position) {
        Logger.debug("PartHelper", "onMenuClick() position:" + position + " menu.size:" + menuItems.size());
        if (position >= menuItems.size()) return;

        // Ids 204, 205 and 210 wait for the menu animation through a listener. Ids 207, 208 and
        // 209 change the selected overlay at once and do nothing when no cell is selected.
        switch (((MenuItemData) menuItems.get(position)).getId()) {
            case 204: {
                runAfterAnimation(new SwapSelectListener(this));
                break;
            }
            case 205: {
                runAfterAnimation(new OpenCameraListener(this));
                break;
            }
            case 207: {
                if (selectedOverlay != null) {
                    selectedOverlay.toggleFlipX();
                    glView.requestRender();
                }
                break;
            }
            case 208: {
                if (selectedOverlay != null) {
                    selectedOverlay.toggleFlipY();
                    glView.requestRender();
                }
                break;
            }
            case 209: {
                if (selectedOverlay != null) {
                    selectedOverlay.rotateQuarter();
                    glView.requestRender();
                }
                break;
            }
            case 210: {
                runAfterAnimation(new OpenTiltListener(this));
                break;
            }
            default:
                super.onMenuClick(position);
                break;
        }
    }

    @Override
    public void refreshMenu() {
        super.refreshMenu();
        menuList = loadBlendItems();
    }

    private void applyMenuItem(int position) {
        if (selectedOverlay != null && glView != null) {
            final BlendItem selectedBlend = menuList.get(position);

            ((TappableOverlay) selectedOverlay).setBlendItem(selectedBlend);
            selectItemAt(position);
            setLoading(false);
            notifyChanged();

            int w = (int) selectedOverlay.getSourceWidth();
            int h = (int) selectedOverlay.getSourceHeight();
            // The first callback draws the capture: it sets the viewport to the requested size,
            // binds the overlay's texture, and runs an ExternalTextureFilter with only the chosen
            // blend. Both callbacks read selectedOverlay when they run.
            glView.captureBitmap(w, h, (width, height) -> {
                GLES20.glViewport(0, 0, width, height);

                int textureId = ((TappableOverlay) selectedOverlay).bindTexture();

                int textureUnit = ((EditableOverlay) selectedOverlay).getTextureUnit();
                ExternalTextureFilter textureFilter = new ExternalTextureFilter(textureUnit, textureId);
                textureFilter.setSize(width, height);
                textureFilter.setItems(new BlendItem[]{selectedBlend});
                textureFilter.apply();
            }, (bitmap -> {
                // A bitmap replaces the cell's image through glView.queueEvent, followed by a
                // redraw. With no bitmap, a locked helper only logs and an unlocked one opens the
                // editor. finishApply follows in all three cases.
                if (bitmap != null) {
                    glView.queueEvent(() -> {
                        ((TappableOverlay) selectedOverlay).setBitmap(bitmap);
                        glView.requestRender();
                    });
                } else if (locked) {
                    Logger.warn("PartHelper", "bitmap ==null");
                } else {
                    openEditor();
                }
                finishApply();
            }));
        }
    }

    /**
     * Overrides put the source and output paths into the intent; this base body throws a
     * NullPointerException.
     */
    protected void addEditParams(Intent intent) {
        // Subclasses supply the edit parameters.
        throw null;
    }

}
