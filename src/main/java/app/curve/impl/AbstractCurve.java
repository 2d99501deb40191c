/*
 * Builds closed Path shapes from coordinates normalized to 0–1 of the current width and height,
 * and renders the paths array in three ways. draw writes each region's 1-based position as its
 * pixel alpha and clears the borders to a base alpha. drawSelected writes an opaque mask for one
 * region, and renderThumbnail paints a cached grey-and-white preview. The create* helpers return
 * new Paths; none of these methods assign paths, and the drawing methods assume it is set. A
 * single Paint is shared by every drawing method, so each one sets style, alpha and stroke width
 * before each draw. setSize and setFilled raise the dirty flag that makes the next thumbnail call
 * rebuild the cache.
 */
package app.curve.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.photo.Logger;
import com.velsavex.corephoto.support.ToastUtils;

/**
 * 通过参数生成 Path
 */
public abstract class AbstractCurve implements BorderStyle {
    /**
     * Pixel size that every normalized coordinate is multiplied by; border width and corner radius
     * scale by width alone.
     */
    protected int width;
    protected int height;
    protected Paint paint;
    /**
     * Base alpha that draw writes for the background and border strokes; setDimensions resets it
     * to 0, and no shown method sets anything else.
     */
    protected int alpha = 0;
    /**
     * One region per entry; in draw, entry i is filled with alpha i + 1, so at most 255 regions
     * stay distinguishable.
     */
    protected Path[] paths;
    protected float borderWidth;
    private float borderRadius;
    private int order;
    /**
     * Set when size or filled changes; renderThumbnail rebuilds the cache and clears it.
     */
    private boolean dirty;
    private int index;
    private int size;
    private boolean filled;
    private Bitmap cache;
    /**
     * Mirror points in createSubPath and add x/y suffixes to the style key.
     */
    boolean flipX;
    boolean flipY;

    public AbstractCurve() {
        paint = new Paint();
        // SRC replaces the destination pixel instead of blending, so the alpha values written by
        // draw land exactly as set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        size = 120;
    }

    @Override
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        // setDimensions is overridable, and renderThumbnail calls it to switch to thumbnail size
        // and back, so alpha is 0 again after a thumbnail.
        alpha = 0;
    }

    /**
     * 六边形
     */
    final Path createHexagonPath(float centerX, float centerY, float radius) {
        double sqrt3 = Math.sqrt(3);
        // Pointy-top hexagon with normalized inputs scaled in createPolyline: for radius 0.2, w ≈
        // 0.173 and h = 0.1, so the top and bottom vertices sit 0.2 from the center.
        float w = (float) (radius * sqrt3 / 2);
        float h = radius / 2;
        float[] x = new float[6];
        x[0] = centerX - w;
        x[1] = centerX;
        x[2] = centerX + w;
        x[3] = centerX + w;
        x[4] = centerX;
        x[5] = centerX - w;

        float[] y = new float[6];
        y[0] = centerY - h;
        y[1] = centerY - radius;
        y[2] = centerY - h;
        y[3] = centerY + h;
        y[4] = centerY + radius;
        y[5] = centerY + h;
        return createPolyline(x, y);
    }

    /**
     * 正方形
     */
    final Path createSquarePath(float left, float top, float side) {
        // side is scaled per axis, so
        // the shape is square only when width equals height.
        Path path = new Path();
        path.moveTo(width * left, height * top);
        path.lineTo(width * (left + side), height * top);
        path.lineTo(width * (left + side), height * (top + side));
        path.lineTo(width * left, height * (top + side));
        path.close();
        return path;
    }

    public final RectF getPathBounds(int cutIndex) {
        RectF src = new RectF();
        // If paths is null or the index is past its end, the result is an all-zero rect; a
        // negative index throws.
        if (paths != null && cutIndex < paths.length) {
            if (paths[cutIndex] != null) {
                paths[cutIndex].computeBounds(src, false);
                // fix range error
                if (src.left < 0) {
                    src.left = 0;
                }
                if (src.right > width) {
                    src.right = width;
                }

                if (src.top < 0) {
                    src.top = 0;
                }
                if (src.bottom > height) {
                    src.bottom = height;
                }
            } else {
                Logger.error("Curve", "error");
            }
        }
        return src;
    }

    @Override
    public final int getOrder() {
        // Only logs; the stored order is returned either way.
        if (paths == null) {
            Logger.warn("AbstractCurve", "Class:" + this.getClass().getName());
        }
        return order;
    }

    @Override
    public void setSize(int size) {
        // A new size marks the thumbnail for rebuilding, as in setFilled.
        if (this.size != size) {
            this.dirty = true;
        }
        this.size = size;
    }

    @Override
    public final void draw(Canvas canvas) {
        // 刷底色(白色 or 透明)
        paint.setStyle(Paint.Style.FILL);
        // Clears the whole canvas to the base alpha; with SRC mode this overwrites rather than
        // blends.
        paint.setAlpha(alpha);
        canvas.drawPaint(paint);
        // The corner radius is a fraction of width, e.g. 0.05 on a 400-px canvas rounds corners by
        // 20 px.
        paint.setPathEffect(new CornerPathEffect(borderRadius * width));
        for (int i = 1; i <= paths.length; i++) {
            if (paths[i - 1] != null) {
                paint.setStyle(Paint.Style.FILL);
                // The alpha encodes the region: the first path gets 1, the second 2, and so on;
                // later paths overwrite earlier ones where they overlap.
                paint.setAlpha(i);
                canvas.drawPath(paths[i - 1], paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(borderWidth * width);
                // Stroking with the base alpha cuts each border back out, so border pixels belong
                // to no region.
                paint.setAlpha(alpha);
                canvas.drawPath(paths[i - 1], paint);
            }
        }
    }

    @Override
    public final RectF getNormalizedBounds(int cutIndex) {
        // Example: bounds 50–150 on a 200-px width become 0.25–0.75; width and height must be
        // non-zero.
        RectF bounds = getPathBounds(cutIndex);
        bounds.left /= width;
        bounds.top /= height;
        bounds.right /= width;
        bounds.bottom /= height;
        return bounds;
    }

    @Override
    public final Bitmap renderThumbnail() {
        // 优化
        if (cache == null || dirty) {
            if (cache != null && !cache.isRecycled()) {
                cache.recycle();
            }
            cache = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(cache);
            // 重置盘片尺寸
            int oldW = width;
            int oldH = height;
            float bw = borderWidth;
            // Renders at size × size; the base setDimensions only changes width, height and alpha,
            // so paths drawn are whatever the array holds after this call.
            setDimensions(size, size);
            // A fixed 2% border for previews: 2.4 px at the default size of 120.
            borderWidth = 0.02f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            paint.setPathEffect(null);
            canvas.drawPaint(paint);
            for (int i = 1; i <= paths.length; i++) {
                if (paths[i - 1] != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xFF313131);
                    canvas.drawPath(paths[i - 1], paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(borderWidth * width);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawPath(paths[i - 1], paint);
                }
            }
            paint.setColor(0xFFFFFFFF);
            // The frame stroke is centred on the canvas edge, so only half of this doubled width
            // shows, matching the region borders.
            paint.setStrokeWidth(borderWidth * 2.f * width);
            canvas.drawRect(0, 0, width, height, paint);

            if (filled) {
                Bitmap stamp = ToastUtils.getInstance().getMarkBitmap();
                // Integer centering: a 120 size and a 41-px stamp give an offset of 39. The same
                // offset is used for both axes.
                float w = (size - stamp.getWidth()) / 2;
                canvas.drawBitmap(stamp, w, w, paint);
            }

            // Restores the caller's dimensions and border width, so the thumbnail leaves draw's
            // state unchanged, apart from alpha being reset to 0.
            setDimensions(oldW, oldH);
            borderWidth = bw;
            dirty = false;
        }
        return cache;
    }

    /**
     * Produces a mask: only the chosen region is opaque, with later overlapping regions and all
     * borders cleared back to 0. Unlike draw, this method does not null-check its entries.
     */
    public final synchronized void drawSelected(Canvas canvas, int index) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0);
        canvas.drawPaint(paint);
        paint.setPathEffect(new CornerPathEffect(borderRadius * width));
        for (int i = 0; i < paths.length; i++) {
            if (i == index) {
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(0xFF);
                // Earlier paths are not filled here; the canvas was already cleared, and a later
                // path drawn at alpha 0 erases any overlap.
                canvas.drawPath(paths[i], paint);
            } else if (i > index) {
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(0);
                canvas.drawPath(paths[i], paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth * width);
            paint.setAlpha(0);
            canvas.drawPath(paths[i], paint);
        }
    }

    @Override
    public final void drawHighlight(Canvas canvas, int cutIndex, int strokeWidth) {
        // cutIndex must be within paths; the stroke width is in pixels, not a fraction of width.
        Path path = paths[cutIndex];
        if (path != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // Alpha 0x0A is a faint outline; the path effect from the last draw call still
            // applies.
            paint.setAlpha(0x0A);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 圆形
     */
    protected final Path createCirclePath(float centerX, float centerY, float radius) {
        Path path = new Path();
        // The radius scales by width only, so the circle stays round while its center scales per
        // axis.
        path.addCircle(centerX * width, centerY * height, radius * width, Path.Direction.CW);
        return path;
    }

    /**
     * 扇形
     */
    final Path createSectorPath(float centerX, float centerY, float originX,
                                float originY, float radius, float start,
                                float sweepAngle) {
        Path path = new Path();
        RectF big = new RectF();
        // The arc's oval is centred on the origin point and scaled per axis, so it is elliptical
        // when width ≠ height; angles are in degrees.
        big.left = (originX - radius) * width;
        big.top = (originY - radius) * height;
        big.right = (originX + radius) * width;
        big.bottom = (originY + radius) * height;
        path.moveTo(centerX * width, centerY * height); // 绘制直线
        path.lineTo(originX * width, originY * height);
        // arcTo adds a line from the origin to the arc start, and close returns to the first
        // point, giving a wedge.
        path.arcTo(big, start, sweepAngle); // 绘制弧线
        path.close();
        return path;
    }

    /**
     * centerX, centerY 中心点
     * length 外顶点到中心点的距离
     * width 内顶点到中心点的距离
     * corners 角的个数
     */
    protected final Path createPolygonPath(float centerX, float centerY, float length,
                                           float width, int corners) {
        Path path = new Path();

        double startAngle = 0;
        // The parameter width shadows the field; both radii scale by this.width, while the
        // center's y uses height.
        double insideMax =  width * this.width;
        double outSideMax = length * this.width;
        // Star with outer and inner vertices alternating; for 5 corners, outer points sit at 0°,
        // 72°… and inner points at 36°, 108°…, turning clockwise on screen because y grows
        // downward. corners must be positive.
        double angle = 2 * Math.PI / corners;
        path.moveTo((float) (centerX * this.width + outSideMax * Math.cos(startAngle)), (float) (centerY * height + outSideMax * Math.sin(startAngle)));
        path.lineTo((float) (centerX * this.width + insideMax * Math.cos(startAngle + angle / 2)), (float) (centerY * height + insideMax * Math.sin(startAngle + angle / 2)));
        for (int i = 1; i < corners; i++) {
            path.lineTo((float) (centerX * this.width + outSideMax * Math.cos(startAngle + i * angle)), (float) (centerY * height + outSideMax * Math.sin(startAngle + i * angle)));
            path.lineTo((float) (centerX * this.width + insideMax * Math.cos(startAngle + i * angle + angle / 2)), (float) (centerY * height + insideMax * Math.sin(startAngle + i * angle + angle / 2)));
        }
        path.close();// 使这些点构成封闭的多边形
        return path;
    }

    protected Path createSubPath(float[] pointX, float[] pointY, int... indexes) {
        float[] x = new float[indexes.length];
        float[] y = new float[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            // Mirroring happens in normalized space, e.g. x 0.2 becomes 0.8, before scaling.
            x[i] = flipX ? 1 - pointX[indexes[i]] : pointX[indexes[i]];
            y[i] = flipY ? 1 - pointY[indexes[i]] : pointY[indexes[i]];
        }
        return createPolyline(x, y);
    }

    protected Path createPolyline(float[] pointX, float[] pointY) {
        Path path = new Path();
        // Needs at least one point, and pointY must be at least as long as pointX.
        path.moveTo(pointX[0] * width, pointY[0] * height);
        int l = pointX.length;
        for (int i = 1; i < l; i++) {
            path.lineTo(pointX[i] * width, pointY[i] * height);
        }
        path.close();
        return path;
    }

    final Path createCurvePath(float[] pointX, float[] pointY, float[] controlX, float[] controlY) {
        Path path = new Path();
        path.moveTo(pointX[0] * width, pointY[0] * height);
        int l = pointX.length;
        // Straight segments reach the second-to-last point, then one cubic using the first two
        // control points ends at the last point.
        for (int i = 1; i < l - 1; i++) {
            path.lineTo(pointX[i] * width, pointY[i] * height);
        }
        path.cubicTo(controlX[0] * width, controlY[0] * height, controlX[1] * width, controlY[1] * height, pointX[l - 1] * width, pointY[l - 1] * height);
        path.close();
        return path;
    }

    @Override
    public void setFilled(boolean filled) {
        // Only a real change marks the thumbnail for rebuilding.
        if (this.filled != filled) {
            this.dirty = true;
        }
        this.filled = filled;
    }

    @Override
    public boolean isFilled() {
        return filled;
    }

    @Override
    public String getTag() {
        // These descriptive getters return null, 0 or false in this class.
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String[] getAliases() {
        return null;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
    }

    @Override
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getStencilLevels() {
        // Equals the highest region alpha that draw can write.
        return paths == null ? 0 : paths.length;
    }

    @Override
    public String getStyleKey() {
        // For example, index 3 with flipX gives "_3x"; index affects nothing else shown.
        return "_" + index + (flipX ? "x" : "") + (flipY ? "y" : "");
    }

    @Override
    public Bitmap getThumbnail() {
        // Returns the shared cached bitmap, rebuilt only when dirty.
        return renderThumbnail();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public String[] getTexturePaths() {
        // An empty array rather than null.
        return new String[0];
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public String getShaderCode() {
        return null;
    }
}
