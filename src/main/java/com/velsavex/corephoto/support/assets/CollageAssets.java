/*
 * Builds the collage template lists from fresh objects on every call, so callers may change them.
 * Classic templates are PolygonCurve shapes given as parallel x and y arrays, one row per cell, in
 * coordinates from 0 to 1. getDefaultItems joins the classic shapes of one count with the grid
 * layouts of that count, which createLayout converts to polygons. getEnabledItems then drops the
 * filled shapes.
 */
package com.velsavex.corephoto.support.assets;

import android.graphics.RectF;

import app.blend.item.BlendItem;
import app.curve.impl.BorderStyle;
import app.curve.impl.PolygonCurve;
import app.split.layout.DefaultSplitLayout;
import app.split.layout.FiveRegionLayoutA;
import app.split.layout.FiveRegionLayoutB;
import app.split.layout.FiveRegionLayoutC;
import app.split.layout.FiveRegionLayoutD;
import app.split.layout.SplitLayout;
import app.split.layout.ThreeRegionLayoutA;
import app.split.layout.ThreeRegionLayoutB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collage templates the app offers.
 */
public class CollageAssets {

    /**
     * The grid templates: the split layouts of three and five regions.
     */
    public static List<BlendItem> loadGridTemplates() {
        // Copied into an ArrayList so the result can grow and shrink.
        return new ArrayList<>(Arrays.asList(new ThreeRegionLayoutA(), new ThreeRegionLayoutB(),
                new FiveRegionLayoutA(), new FiveRegionLayoutB(), new FiveRegionLayoutC(), new FiveRegionLayoutD()));
    }

    /**
     * The layouts of a square video: one region, then the grid templates of at most maxRegions.
     */
    public static List<BlendItem> getItems(int maxRegions) {
        List<BlendItem> items = new ArrayList<>();
        items.add(new DefaultSplitLayout());
        for (BlendItem item : loadGridTemplates()) {
            if (((SplitLayout) item).getOrder() <= maxRegions) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The classic templates: a hexagon for one photo, and for two to nine photos slanted columns
     * and slanted rows.
     */
    public static List<BlendItem> loadClassicTemplates() {
        List<BlendItem> items = new ArrayList<>();
        // The six vertices run from (0.5, 0) through (0.93, 0.25), (0.93, 0.75) and (0.5, 1) back
        // round to (0.07, 0.25), touching y 0 and y 1.
        items.add(new PolygonCurve(new float[][]{{0.5f, 0.93f, 0.93f, 0.5f, 0.07f, 0.07f}},
                new float[][]{{0f, 0.25f, 0.75f, 1f, 0.75f, 0.25f}}));
        // Each count adds columns and then rows, so count n lands at indexes 2n-3 and 2n-2. Three
        // cells, for example, land at 3 and 4, for 17 templates in all.
        for (int count = 2; count <= 9; count++) {
            items.add(slanted(count, false));
            items.add(slanted(count, true));
        }
        for (int i = 0; i < items.size(); i++) {
            ((PolygonCurve) items.get(i)).setIndex(i);
        }
        return items;
    }

    /**
     * The templates of a video collage of parts cells: the classic ones, in the order the template
     * screens number them, then the grid ones of parts regions in the classic form.
     */
    public static List<BlendItem> getDefaultItems(int parts) {
        List<BlendItem> items = new ArrayList<>();
        for (BlendItem item : loadClassicTemplates()) {
            if (((PolygonCurve) item).getOrder() == parts) {
                items.add(item);
            }
        }
        int grid = 0;
        for (BlendItem item : loadGridTemplates()) {
            if (((SplitLayout) item).getOrder() == parts) {
                // grid counts only the matching templates, in loadGridTemplates order.
                // createLayout applies the same filter in the same order, so index 0 is the first
                // grid layout with parts regions.
                items.add(createLayout(parts, grid++));
            }
        }
        return items;
    }

    /**
     * The grid template index of count regions in the classic form; past the grid templates of
     * that count, count cells in even rows.
     */
    public static BorderStyle createLayout(int count, int index) {
        List<SplitLayout> templates = new ArrayList<>();
        for (BlendItem item : loadGridTemplates()) {
            if (((SplitLayout) item).getOrder() == count) {
                templates.add((SplitLayout) item);
            }
        }
        float[][] xs = new float[count][];
        float[][] ys = new float[count][];
        int columns = (int) Math.ceil(Math.sqrt(count));
        // The row count is count divided by columns, rounded up; for example, 5 gives 3 columns
        // and 2 rows. Count 0 makes the guard return 0 rows, and the loop then adds no cells.
        int rows = columns == 0 ? 0 : (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            if (index < templates.size()) {
                // Regions measure x, y from the bottom, width and height.
                RectF r = templates.get(index).regionRectRaw(i);
                // A region at x 0.25, y 0, width 0.5 and height 0.5 becomes xs {0.25, 0.75, 0.75,
                // 0.25} and ys {0.5, 0.5, 1, 1}.
                xs[i] = new float[]{r.left, r.left + r.right, r.left + r.right, r.left};
                ys[i] = new float[]{1 - r.top - r.bottom, 1 - r.top - r.bottom, 1 - r.top, 1 - r.top};
            } else {
                int row = i / columns;
                // The last row shares the full width among the leftover cells. For count 5, cells
                // 0 to 2 are thirds of row 0 and cells 3 and 4 are halves of row 1.
                int inRow = row == rows - 1 ? count - row * columns : columns;
                float left = (float) (i % columns) / inRow;
                float right = (float) (i % columns + 1) / inRow;
                xs[i] = new float[]{left, right, right, left};
                ys[i] = new float[]{(float) row / rows, (float) row / rows, (float) (row + 1) / rows, (float) (row + 1) / rows};
            }
        }
        return new PolygonCurve(xs, ys);
    }

    /**
     * Those of them that are not locked.
     */
    public static List<BlendItem> getEnabledItems(int parts) {
        List<BlendItem> items = getDefaultItems(parts);
        items.removeIf(item -> ((PolygonCurve) item).isFilled());
        return items;
    }

    /**
     * count strips whose inner edges lean by a tenth of the side; rows swap the axes.
     */
    private static PolygonCurve slanted(int count, boolean rows) {
        float[][] across = new float[count][];
        float[][] along = new float[count][];
        for (int i = 0; i < count; i++) {
            float start = (float) i / count;
            float end = (float) (i + 1) / count;
            // Outer edges stay straight. Each inner edge shifts by 0.1/count, plus at along 0 and
            // minus at along 1, so shared edges match. For count 2, strip 0 is {0, 0.55, 0.45, 0}
            // and strip 1 is {0.55, 1, 1, 0.45}.
            float startLean = i == 0 ? 0 : 0.1f / count;
            float endLean = i == count - 1 ? 0 : 0.1f / count;
            across[i] = new float[]{start + startLean, end + endLean, end - endLean, start - startLean};
            along[i] = new float[]{0, 0, 1, 1};
        }
        // For rows, the leaning coordinate becomes y and the fixed 0-to-1 run becomes x.
        return rows ? new PolygonCurve(along, across) : new PolygonCurve(across, along);
    }
}
