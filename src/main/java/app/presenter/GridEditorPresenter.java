/*
 * Runs the square editor in mode 101 on a SquareGLSV, with a BlurMenuController as its menu and
 * the cascade tab shown. onViewReady applies that menu's background once the view is ready.
 */
package app.presenter;

import com.velsavex.squarevideo.R;

import app.activity.EditorActivity;
import app.editor.blur.BlurMenuController;
import app.editor.ui.EditorOperation;
import editor.gl.BaseGLSV;
import editor.gl.BaseOverlayGLSV;
import editor.gl.SquareGLSV;

/**
 * The square photo editor: the photo, repeated in a cascade of one to four copies, on a blurred,
 * textured or coloured background (the menu).
 */
public class GridEditorPresenter extends EditorOperation {
    private BlurMenuController blurMenu;

    public GridEditorPresenter(EditorActivity activity) {
        super(activity);
    }

    @Override
    protected int getMode() {
        return 101;
    }

    @Override
    protected BaseGLSV createSurfaceView() {
        return new SquareGLSV(activity, this, debugLog);
    }

    @Override
    protected void createMenus() {
        blurMenu = new BlurMenuController((EditorActivity) activity, this, (BaseOverlayGLSV) surfaceView);
        // The first input photo becomes the menu's texture path when there is one.
        if (paths != null && paths.length > 0) {
            blurMenu.setTexturePath(paths[0]);
        }
        menu = blurMenu;
        strip.setTabVisible(R.id.btn_cascade, true);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        blurMenu.updateOperation();
    }

    @Override
    public void onButtonClick(int id) {
        if (id == R.id.btn_cascade) {
            SquareGLSV view = (SquareGLSV) surfaceView;
            // Cycles the copy count 1, 2, 3, 4, then back to 1: from 4, 4 % 4 + 1 = 1. The click
            // ends here without reaching the base class.
            view.updateCascadeCount(view.getCascadeCount() % 4 + 1);
            view.requestRender();
            onChanged();
            return;
        }
        if (id == R.id.btn_random) {
            // The random button picks a texture here and still reaches the base class's handling.
            blurMenu.randomize();
        }
        super.onButtonClick(id);
    }
}
