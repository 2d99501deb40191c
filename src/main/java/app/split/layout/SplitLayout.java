/*
 * Divides a unit square into rectangular cells whose edges are draggable handles at positions from
 * 0 to 1; subclass constructors fill handles and regions. The base answers bounds queries, draws a
 * cached thumbnail and drives dragging: containsPoint picks the handle under a touch and records
 * its start, then applyState moves it by the gesture deltas. Positions grow opposite to screen y,
 * which is why regionAt flips y, applyState subtracts deltaY and the thumbnail is mirrored.
 */
package app.split.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.blend.source.ZoomablePageView;
import editor.gl.gesture.GestureSource;
import app.curve.BorderedCurve;

import java.util.Arrays;

public abstract class SplitLayout extends ZoomablePageView implements BorderedCurve {

    protected Region regions[];
    protected Handle handles[];
    protected int handleCount;
    protected float borderWidth = 0.01f;
    /**
     * Static, so every layout instance shares these two; they end any span that reaches the frame,
     * for vertical as well as horizontal handles.
     */
    protected static final Handle LEFT_LIMIT = new Handle(0f, true);
    protected static final Handle RIGHT_LIMIT = new Handle(1f, true);
    /**
     * Set by containsPoint and read by applyState; handleStart is the handle's position at the
     * moment it was picked.
     */
    private Handle selectedHandle;
    private float handleStart;
    private Bitmap thumbnail;
    private int thumbnailSize;
    private RectF scratchRect;

    public SplitLayout(int regionCount) {
        super("", -1, -1);
        regions = new Region[regionCount];
        scratchRect=new RectF();
        thumbnailSize = 120;
    }

    /**
     * Set the neighbors of handle h
     */
    protected void setNeighbors(Handle h, Handle lower, Handle upper) {
        // lower and upper are the perpendicular handles that bound h's span, with the lower position
        // first.
        h.lowerLimit = lower;
        h.upperLimit = upper;
    }

    /**
     * Links are the parallel handles at the higher-position edge of the cells h bounds; inverse
     * links are those at the lower-position edge, as the subclasses wire them.
     */
    protected void setLinks(Handle h, Handle... links) {
        h.links = links;
    }

    protected void setInverseLinks(Handle h, Handle... links) {
        h.inverseLinks = links;
    }

    /**
     * Copies in argument order, and that order sets hit-test priority in containsPoint, where
     * later handles win.
     */
    protected void copyHandles(Handle[] target, Handle... src) {
        System.arraycopy(src, 0, target, 0, src.length);
    }

    public boolean isRegionLocked(int region) {
        return false;
    }

    /**
     * Raw edge coordinates without borders; a new RectF on each call keeps two results from
     * aliasing, which the sortRegions comparator relies on.
     */
    private RectF regionBounds(Region region) {
        scratchRect=new RectF();
        scratchRect.left = region.left.position;
        scratchRect.top = region.top.position;
        scratchRect.right = region.right.position;
        scratchRect.bottom = region.bottom.position;
        return scratchRect;
    }

    @Override
    public synchronized RectF getNormalizedBounds(int region) {
        scratchRect=new RectF();
        float widthFactor = 1f, heightFactor = 1f;
        if (getViewHeight() == 0 || getViewWidth() == 0) {
            widthFactor = 1f;
            heightFactor = 1f;
        } else {
            // Borders on the longer axis are scaled by the aspect ratio so they come out equal in
            // pixels: for a 1000 by 2000 view heightFactor is 0.5, so a 0.01 border is 10 px on x
            // (0.01 × 1000) and on y (0.005 × 2000).
            boolean landscapeMode = getViewWidth() > getViewHeight();
            if (!landscapeMode) {
                //height is reference
                widthFactor = 1f;
                heightFactor = getViewWidth() / getViewHeight();
            } else {
                widthFactor = getViewHeight() / getViewWidth();
                heightFactor = 1f;
            }
        }

        if (region >= 0 && region < regions.length) {
            Region r = regions[region];
            //LRTB coordinates
            scratchRect.left = r.left.position+r.left.getBorderWidth() * widthFactor;
            scratchRect.top =  r.top.position+r.top.getBorderWidth() * heightFactor;
            // right and bottom hold the inset cell's width and height, not coordinates: a left
            // edge at 0 and a right edge at 0.333 with a 0.01 border give left 0.01 and right
            // 0.313. An out-of-range index returns a rect with every field 0.
            scratchRect.right = (r.right.position - scratchRect.left - r.right.getBorderWidth() * widthFactor);
            scratchRect.bottom = (r.bottom.position - scratchRect.top - r.bottom.getBorderWidth() * heightFactor);
        }
        return scratchRect;
    }

    public int regionAt(float x, float y) {
        // Positions run opposite to the input y, so y is flipped before testing.
        y = 1 - y;
        // Scans from the last region back, so a later region wins on overlap; the strict test on
        // raw bounds returns -1 for a point on an edge or outside every cell.
        for (int t = regions.length - 1; t >= 0; t--) {
            RectF rect=regionBounds(regions[t]);
            if (rect.left < x && rect.right > x) {
                if (rect.top < y && rect.bottom > y) {
                    return t;
                }
            }
        }
        return -1;
    }

    @Override
    public void render() {
        //empty
    }

    @Override
    public String[] getTexturePaths() {
        return new String[0];
    }

    @Override
    public void setIndex(int index) {
    }

    public void sortRegions() {
        //order regions by their relative position
        java.util.Arrays.sort(regions, (o1, o2) -> {
            RectF b1=regionBounds(o1);
            RectF b2=regionBounds(o2);
            // A cell lying wholly at lower vertical positions sorts after the other, so higher
            // bands come first, then smaller x within a band; this changes the indices other
            // methods take.
            if (b1.bottom <= b2.top) return 1;
            if (b2.bottom <= b1.top) return -1;
            if (b1.right <= b2.left) return -1;
            if (b2.right <= b1.left) return 1;
            return 0;
        });
    }

    @Override
    public int getOrder() {
        return regions.length;
    }

    public RectF regionRectRaw(int region) {
        scratchRect=new RectF();
        if (region >= 0 && region < regions.length) {
            Region r = regions[region];
            //LRTB coordinates
            scratchRect.left = r.left.position;
            scratchRect.top = r.top.position;
            scratchRect.right = r.right.position - scratchRect.left;
            scratchRect.bottom = r.bottom.position - scratchRect.top;
        }
        return scratchRect;
    }

    @Override
    public void setBorderWidth(float width) {
        // Every slot must be non-null. The field keeps the width, which getThumbnail restores.
        borderWidth = width;
        for (Handle h : handles) {
            h.setBorderWidth(width);
        }
    }

    @Override
    public void setFilled(boolean filled) {
    }

    /**
     * Cells keep square corners.
     */
    @Override
    public void setBorderRadius(float borderRadius) {
    }

    @Override
    public boolean isFilled() {
        return false;
    }

    @Override
    public void setSize(int size) {
        thumbnailSize = size;
    }

    @Override
    public synchronized boolean containsPoint(float x, float y) {
        //find border in range, save reference
        selectedHandle = null;
        // Scans from the end of handles so the last-copied match wins; selectedHandle was cleared
        // above, so a miss leaves applyState nothing to move.
        for (int t = handles.length - 1; t >= 0; t--) {
            if (handles[t].hitTest(x, y)) {
                selectedHandle = handles[t];
                handleStart = selectedHandle.position;
                break;
            }
        }
        return selectedHandle != null;
    }

    @Override
    public String getShaderCode() {

        // A negative splitMode samples the split texture, 0 keeps the camera texel, and a positive
        // one washes it toward grey, so 0 becomes 0.6 and 1 stays 1.0.
        return "if(splitMode<0){\n" +
                "\t\ttexel = texture2D(inputImageTextureSplit, textureCoordinate).rgb;\n" +
                "}else if(splitMode==0){\n" +
                "\t//render camera\n" +
                "}else{\n" +
                "\ttexel=texel*0.4+ vec3(0.6,0.6,0.6);\n" +
                "}\n";

    }

    @Override
    public void resizeView(float width, float height) {
        setViewWidth(width);
        setViewHeight(height);
    }

    @Override
    public Bitmap getThumbnail() {
        if (thumbnail == null) {
            thumbnail = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(thumbnail);
            float bw=borderWidth;
            // A 0.04 border gives about 4.8 px on the default 120 px thumbnail, keeping gaps
            // visible; the previous width is then restored on every handle.
            borderWidth=0.04f;
            setBorderWidth(borderWidth);
            drawRegions(c, thumbnailSize, thumbnailSize);
            borderWidth=bw;
            setBorderWidth(borderWidth);

            //flip
            Matrix matrix = new Matrix();
            // Mirrors vertically so that positions grow upward, matching regionAt.
            matrix.preScale(1.0f, -1.0f);
            Bitmap flipped = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
            if (thumbnail != flipped) {
                thumbnail.recycle();
            }
            thumbnail = flipped;
        }
        return thumbnail;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public synchronized boolean applyState(GestureSource.ScrollEvent event, int scrollMode, int gestureMode) {
        if (selectedHandle != null) {
            // Offsets are taken from handleStart, not the current position, so the deltas act as
            // totals since the drag began. Both an x-based and a y-based target go to moveTo. For
            // example, a 1000 px wide view, start 0.333 and deltaX 100 give an x target of 0.433.
            selectedHandle.moveTo(handleStart + event.getDeltaX() / getViewWidth(), handleStart - event.getDeltaY() / getViewHeight());
        }
        return true;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    // creates a standalone region with its own four handles and registers them
    protected Region addRegion(float top, float bottom, float left, float right) {
        // Each pair of parallel handles is bounded by the other pair, so the region stands apart
        // from every other cell; the handles are appended at handleCount, which needs four free
        // slots.
        Handle h1 = new Handle(top, true);
        Handle h2 = new Handle(bottom, true);
        Handle h3 = new Handle(left, false);
        Handle h4 = new Handle(right, false);
        setNeighbors(h1, h3, h4);
        setLinks(h1, h2);
        setNeighbors(h2, h3, h4);
        setInverseLinks(h2, h1);
        setNeighbors(h3, h1, h2);
        setLinks(h3, h4);
        setNeighbors(h4, h1, h2);
        setInverseLinks(h4, h3);
        handles[handleCount++] = h1;
        handles[handleCount++] = h2;
        handles[handleCount++] = h3;
        handles[handleCount++] = h4;
        return new Region(h3, h1, h4, h2);
    }

    private void drawRegions(Canvas mCanvas, int width, int height) {
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffffffff);
        // Each cell is then drawn dark inside its border, so borders show as white gaps; isEnabled
        // returns false here, so the full-size white pass is skipped.
        mCanvas.drawPaint(mPaint);

        for (Region r : regions) {

            if (isEnabled()) {
                mPaint.setColor(0xffffffff);
                RectF b = insetBounds(r, false);
                mCanvas.drawRect((int) (b.left * width), (int) (b.top * height), (int) (b.right * width), (int) (b.bottom * height), mPaint);
            }
            mPaint.setColor(0xff313131);
            RectF b = insetBounds(r, true);
            mCanvas.drawRect((int) (b.left * width), (int) (b.top * height), (int) (b.right * width), (int) (b.bottom * height), mPaint);


        }
    }

    private RectF insetBounds(Region r, boolean inset) {
        scratchRect=new RectF();
        scratchRect.left = r.left.position + ((inset) ? r.left.getBorderWidth() : 0);
        scratchRect.top = r.top.position + ((inset) ? r.top.getBorderWidth() : 0);
        scratchRect.right = r.right.position - ((inset) ? r.right.getBorderWidth() : 0);
        scratchRect.bottom = r.bottom.position - ((inset) ? r.bottom.getBorderWidth() : 0);
        return scratchRect;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }


}
