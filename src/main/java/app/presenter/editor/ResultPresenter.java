/*
 * Runs the classic collage in mode 32 on the grid collage's flow, changing only its hooks: cells
 * are CropOverlay, the cell helper is TiltPartHelper, and the layout comes from the classic
 * templates whose order equals the number of cells.
 */
package app.presenter.editor;

import app.activity.EditorActivity;
import app.blend.item.BlendItem;
import app.blend.source.CropOverlay;
import app.blend.source.TappableOverlay;
import app.collage.part.TiltPartHelper;
import app.curve.CurveState;
import app.curve.impl.BorderStyle;
import app.photo.core.editor.collage.PartHelper;
import editor.gl.BaseOverlayGLSV;

import com.velsavex.corephoto.support.assets.CollageAssets;

import java.util.ArrayList;
import java.util.List;

/**
 * The classic collage: its cells are shaped by the classic template INTENT_TEMPLATE_INDEX of that
 * many photos.
 */
public class ResultPresenter extends PickerPresenter {

    public ResultPresenter(EditorActivity activity) {
        super(activity);
    }

    @Override
    protected int getMode() {
        return 32;
    }

    @Override
    protected TappableOverlay createCell(String path) {
        return new CropOverlay(activity, 0, path, 0);
    }

    @Override
    protected PartHelper createPartHelper() {
        return new TiltPartHelper((EditorActivity) activity, this, (BaseOverlayGLSV) surfaceView);
    }

    @Override
    protected BorderStyle createLayout(int count, int index) {
        List<BlendItem> templates = new ArrayList<>();
        for (BlendItem item : CollageAssets.loadClassicTemplates()) {
            // Only templates whose order equals the cell count are kept, in load order.
            if (((CurveState) item).getOrder() == count) {
                templates.add(item);
            }
        }
        // With no template for that count, the grid layout is used instead.
        if (templates.isEmpty()) {
            return super.createLayout(count, index);
        }
        // An index past the end falls back to the first template. Example: three cells, four
        // matching templates and index 5 give template 0.
        return (BorderStyle) templates.get(index < templates.size() ? index : 0);
    }
}
