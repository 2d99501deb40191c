/*
 * Supplies the free-collage mode of the picker presenter: the GL surface, one photo overlay per
 * picked path, a part helper bound to that surface, and a layout that spreads count photos over a
 * near-square grid with alternating tilt. After an outside edit, the edited file replaces the
 * picture of the overlay the surface marks as current, and the view is redrawn.
 */
package app.presenter.editor;

import app.activity.EditorActivity;
import app.blend.source.EditableOverlay;
import app.blend.source.FPhotoOverlay;
import app.blend.source.TappableOverlay;
import app.blend.source.ZoomablePageView;
import app.collage.part.FPhotoPartHelper;
import app.curve.impl.BorderStyle;
import app.curve.impl.PolygonCurve;
import app.photo.core.editor.collage.PartHelper;
import editor.gl.BaseGLSV;
import editor.gl.BaseOverlayGLSV;
import editor.gl.EditorGLSV;

/**
 * The free collage: the photos lie scattered, each tilted a little; more can be added.
 */
public class SelectionPresenter extends PickerPresenter {

    public SelectionPresenter(EditorActivity activity) {
        super(activity);
    }

    @Override
    protected int getMode() {
        return 33;
    }

    @Override
    protected BaseGLSV createSurfaceView() {
        return new EditorGLSV(activity, this, debugLog);
    }

    @Override
    protected TappableOverlay createCell(String path) {
        return new FPhotoOverlay(activity, 0, path, 0);
    }

    @Override
    protected PartHelper createPartHelper() {
        return new FPhotoPartHelper((EditorActivity) activity, this, (BaseOverlayGLSV) surfaceView);
    }

    /**
     * A cell a place of an even grid, tilted 6 degrees one way or the other.
     */
    @Override
    protected BorderStyle createLayout(int count, int index) {
        // Columns are the rounded-up square root of count, and rows are just enough to hold count;
        // e.g. 5 photos give 3 columns and (5 + 2) / 3 = 2 rows. A count of 0 gives 0 columns, so
        // the loop never runs.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = columns == 0 ? 0 : (count + columns - 1) / columns;
        float[][] xs = new float[count][4];
        float[][] ys = new float[count][4];
        float[] cornerX = {-0.42f, 0.42f, 0.42f, -0.42f};
        float[] cornerY = {-0.42f, -0.42f, 0.42f, 0.42f};
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(i % 2 == 0 ? -6 : 6);
            for (int k = 0; k < 4; k++) {
                double x = cornerX[k] / columns;
                double y = cornerY[k] / rows;
                // Each corner is a ±0.42 cell offset, rotated and added to the cell centre; e.g.
                // photo 4 of 5 is centred at (1.5 / 3, 1.5 / 2) = (0.5, 0.75), with offsets of
                // ±0.14 in x and ±0.21 in y before rotation.
                xs[i][k] = (float) ((i % columns + 0.5f) / columns + x * Math.cos(angle) - y * Math.sin(angle));
                ys[i][k] = (float) ((i / columns + 0.5f) / rows + x * Math.sin(angle) + y * Math.cos(angle));
            }
        }
        return new PolygonCurve(xs, ys);
    }

    /**
     * The edited picture goes to the cell the editor was opened for.
     */
    @Override
    public void onEditResult(String path) {
        // The cast holds because createSurfaceView always builds an EditorGLSV.
        int id = ((EditorGLSV) surfaceView).getCurOverlayId();
        for (ZoomablePageView cell : surfaceView.getOverlays()) {
            if (((TappableOverlay) cell).getOverlayId() == id) {
                // The label takes the edited file's path, and the loaded flag is cleared so the
                // old texture is not kept as current.
                cell.setLabel(path);
                ((EditableOverlay) cell).setTextureLoaded(false);
            }
        }
        surfaceView.requestRender();
        onChanged();
    }
}
