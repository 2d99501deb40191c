/*
 * Runs the shape editor in mode 41 on a ShapeGLSV with two controllers: AdjustMenuController is
 * the ordinary menu, while ShapeMenuController opens only from the shape tab. onViewReady applies
 * the shape menu's operation once the view is ready.
 */
package app.presenter;

import com.velsavex.squarevideo.R;

import app.activity.EditorActivity;
import app.editor.shape.AdjustMenuController;
import app.editor.shape.ShapeMenuController;
import app.editor.ui.EditorOperation;
import editor.gl.BaseGLSV;
import editor.gl.BaseOverlayGLSV;
import editor.gl.ShapeGLSV;

/**
 * The shape photo editor: the photo seen through a shape (the shape tab) over an adjustable
 * background (the menu).
 */
public class SplitEditorPresenter extends EditorOperation {
    private ShapeMenuController shapeMenu;

    public SplitEditorPresenter(EditorActivity activity) {
        super(activity);
    }

    @Override
    protected int getMode() {
        return 41;
    }

    @Override
    protected BaseGLSV createSurfaceView() {
        return new ShapeGLSV(activity, this, debugLog);
    }

    @Override
    protected void createMenus() {
        shapeMenu = new ShapeMenuController((EditorActivity) activity, this, (BaseOverlayGLSV) surfaceView);
        menu = new AdjustMenuController((EditorActivity) activity, this, (BaseOverlayGLSV) surfaceView);
        strip.setTabVisible(R.id.btn_shape, true);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        shapeMenu.applyOperation();
    }

    @Override
    public void onButtonClick(int id) {
        if (id == R.id.btn_shape) {
            // The shape tab opens the shape menus and ends the click without reaching the base
            // class.
            shapeMenu.showMenus();
            return;
        }
        if (id == R.id.btn_random) {
            // Random also picks a new shape before the base class's own random handling.
            shapeMenu.randomizeShape();
        }
        super.onButtonClick(id);
    }

    @Override
    public void loadPath(String path) {
        ((ShapeGLSV) surfaceView).setLabel(path);
        surfaceView.requestRender();
        onChanged();
    }
}
