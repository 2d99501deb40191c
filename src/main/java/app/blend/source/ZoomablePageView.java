/*
 * Places a page's content inside a view and turns gestures into a render transform. View and
 * content sizes come in through resizeView, rotateQuarter or the setters. updateFit then derives
 * either scaleX/scaleY and a resized content size, or ratio and margin values, depending on the
 * fit mode. Gestures reach applyTransform through applyState, and resizeView and reset reach it
 * through reapplyState; it snaps, rejects moves that leave too little content visible, stores pan
 * and zoom, and refreshes the box that containsPoint tests. updateMatrix composes translation,
 * rotation and scale into a 4x4 matrix, and render is left to subclasses.
 */
package app.blend.source;

import android.opengl.Matrix;
import editor.gl.gesture.GestureSource;

public abstract class ZoomablePageView {
    /**
     * Starts as the runtime class's simple name, and getTag returns whatever text it holds.
     */
    protected StringBuilder nameBuilder;
    private String label;
    /**
     * Kept as given and exposed only to subclasses through getKind.
     */
    private int kind;
    /**
     * Values 0 and 1 pick the two aspect-preserving fits in updateFit; any other value scales the
     * content by its raw size against the view.
     */
    protected int fitMode;
    /**
     * Share of the fitted content that the view spans on each axis, set by the centered fits; 1
     * means content and view match on that axis.
     */
    protected float ratioX;
    protected float ratioY;
    protected boolean rotationEnabled;
    protected float rotation;
    protected boolean panEnabled;
    protected float panY;
    protected float panX;
    protected boolean zoomEnabled;
    protected float zoom;
    /**
     * While true, the next reapplyState recenters at pan 0, zoom 1 and rotation 0 instead of
     * reapplying the stored pan and zoom; it also stops resizeView from rescaling pan.
     */
    protected boolean firstFrame;
    /**
     * When true, updateFit writes ratio and margin values and leaves the scales and content size
     * as they are.
     */
    protected boolean centerView;
    /**
     * Column-major 4x4 matrix rebuilt from scratch by each updateMatrix call.
     */
    float[] transformMatrix;
    /**
     * Content size in view units; the non-centered fits overwrite it with the fitted size, and
     * rotateQuarter recomputes it from the source size.
     */
    private float contentWidth;
    private float contentHeight;
    private float viewWidth;
    /**
     * Hit-test box in coordinates centered on the view, refreshed only when applyTransform accepts
     * a move.
     */
    private float boundLeft;
    private float boundRight;
    private float boundTop;
    /**
     * Unrotated size of the page's source, which rotateQuarter uses to compute the rotated content
     * size.
     */
    private float sourceHeight;
    private float boundBottom;
    private float sourceWidth;
    private float viewHeight;
    private boolean snapEnabled;
    protected float marginX;
    protected float marginY;
    /**
     * Flip flags kept as 0 or 1 rather than booleans; the toggles switch between those two values.
     */
    protected float flipX;
    protected float angle;
    protected float flipY;
    protected float opacity;
    protected float scaleX;
    protected float scaleY;
    /**
     * Scratch copy for updateMatrix, since Matrix.multiplyMM must not write into an array it also
     * reads.
     */
    private float[] tempMatrix;
    private float[] rotationMatrix;
    /**
     * Multiplier on the gesture rotation and on the vertical pan in updateMatrix; the default 1
     * applies both unchanged.
     */
    private int rotationSteps;

    /**
     * Every gesture starts enabled and every transform starts neutral; view and content sizes stay
     * 0 until set, so updateFit keeps both scales at 1 until then.
     */
    public ZoomablePageView(String label, int kind, int fitMode) {
        this.transformMatrix = new float[16];
        this.tempMatrix = new float[16];
        this.rotationMatrix = new float[16];
        this.rotationSteps = 1;
        this.nameBuilder = new StringBuilder();
        this.nameBuilder.append(this.getClass().getSimpleName());
        this.label = label;
        this.kind = kind;
        this.fitMode = fitMode;
        this.panEnabled = true;
        this.rotationEnabled = true;
        this.zoomEnabled = true;
        this.snapEnabled = true;
        this.marginX = this.marginY = 0.0f;
        this.ratioX = 1.0f;
        this.ratioY = 1.0f;
        this.flipX = this.flipY = 0.0f;
        this.angle = 0.0f;
        this.opacity = 1.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.zoom = 1.0f;
        this.firstFrame = true;
    }

    /**
     * Scales the content, keeping its aspect ratio, until it covers the whole view, and stores
     * that as the new content size. For a 1080x1920 view and 1000x1000 content, the portrait
     * branch finds 1.78 >= 1, so the content becomes 1920x1920 with scaleX 1.78 and scaleY 1.
     * Because the aspect ratio is kept, a second call with the same view gives the same size.
     */
    private void fitContentInside() {
        float newWidth;
        float newHeight;

        if (this.viewHeight >= this.viewWidth) {
            if (this.viewHeight / this.viewWidth >= this.contentHeight / this.contentWidth) {
                newWidth = this.viewHeight * this.contentWidth / this.contentHeight;
                newHeight = this.viewHeight;
            } else {
                newWidth = this.viewWidth;
                newHeight = this.viewWidth * this.contentHeight / this.contentWidth;
            }
        } else {
            if (this.viewWidth / this.viewHeight >= this.contentWidth / this.contentHeight) {
                newWidth = this.viewWidth;
                newHeight = this.viewWidth * this.contentHeight / this.contentWidth;
            } else {
                newWidth = this.viewHeight * this.contentWidth / this.contentHeight;
                newHeight = this.viewHeight;
            }
        }

        this.scaleX = newWidth / this.viewWidth;
        this.scaleY = newHeight / this.viewHeight;
        this.contentWidth = newWidth;
        this.contentHeight = newHeight;
    }

    /**
     * Computes the same covering size but leaves scale and content size alone. Ratio becomes the
     * share of that size the view spans, and margin the offset that centers it. A 1080x1920 view
     * with square content gives 1920x1920, so ratioX is 0.5625, ratioY 1, marginX 0.21875 and
     * marginY 0.
     */
    private void fitInsideCentered() {
        float newWidth;
        float newHeight;

        if (this.viewHeight >= this.viewWidth) {
            if (this.viewHeight / this.viewWidth >= this.contentHeight / this.contentWidth) {
                newWidth = this.viewHeight * this.contentWidth / this.contentHeight;
                newHeight = this.viewHeight;
            } else {
                newWidth = this.viewWidth;
                newHeight = this.viewWidth * this.contentHeight / this.contentWidth;
            }
        } else {
            if (this.viewWidth / this.viewHeight >= this.contentWidth / this.contentHeight) {
                newWidth = this.viewWidth;
                newHeight = this.viewWidth * this.contentHeight / this.contentWidth;
            } else {
                newWidth = this.viewHeight * this.contentWidth / this.contentHeight;
                newHeight = this.viewHeight;
            }
        }

        this.ratioX = this.viewWidth / newWidth;
        this.ratioY = this.viewHeight / newHeight;
        this.marginX = (1.0f - this.ratioX) / 2.0f;
        this.marginY = (1.0f - this.ratioY) / 2.0f;
    }

    /**
     * Scales the content, keeping its aspect ratio, to the largest size that fits wholly inside
     * the view, and stores that as the new content size. A 1080x1920 view with 1000x1000 content
     * takes the first branch and gives 1080x1080, so scaleX is 1 and scaleY 0.5625.
     */
    private void fillContent() {
        float newWidth;
        float newHeight;

        if (this.viewHeight >= this.viewWidth) {
            if (this.viewHeight / this.viewWidth >= this.contentHeight / this.contentWidth) {
                newWidth = this.viewWidth;
                newHeight = this.viewWidth * this.contentHeight / this.contentWidth;
            } else {
                newWidth = this.viewHeight * this.contentWidth / this.contentHeight;
                newHeight = this.viewHeight;
            }
        } else {
            if (this.viewWidth / this.viewHeight >= this.contentWidth / this.contentHeight) {
                newWidth = this.viewHeight * this.contentWidth / this.contentHeight;
                newHeight = this.viewHeight;
            } else {
                newWidth = this.viewWidth;
                newHeight = this.viewWidth * this.contentHeight / this.contentWidth;
            }
        }

        this.scaleX = newWidth / this.viewWidth;
        this.scaleY = newHeight / this.viewHeight;
        this.contentWidth = newWidth;
        this.contentHeight = newHeight;
    }

    /**
     * Centered form of the inside fit: scale and content size stay as they are, and ratio and
     * margin come from the fitted size. The fitted size is never larger than the view, so ratios
     * are at least 1 and margins zero or negative. A 1080x1920 view with square content gives
     * ratioY 1.78 and marginY about -0.39.
     */
    private void fillCentered() {
        float newWidth;
        float newHeight;

        if (this.viewHeight >= this.viewWidth) {
            if (this.viewHeight / this.viewWidth >= this.contentHeight / this.contentWidth) {
                newWidth = this.viewWidth;
                newHeight = this.viewWidth * this.contentHeight / this.contentWidth;
            } else {
                newWidth = this.viewHeight * this.contentWidth / this.contentHeight;
                newHeight = this.viewHeight;
            }
        } else {
            if (this.viewWidth / this.viewHeight >= this.contentWidth / this.contentHeight) {
                newWidth = this.viewHeight * this.contentWidth / this.contentHeight;
                newHeight = this.viewHeight;
            } else {
                newWidth = this.viewWidth;
                newHeight = this.viewWidth * this.contentHeight / this.contentWidth;
            }
        }

        this.ratioX = this.viewWidth / newWidth;
        this.ratioY = this.viewHeight / newHeight;
        this.marginX = (1.0f - this.ratioX) / 2.0f;
        this.marginY = (1.0f - this.ratioY) / 2.0f;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public float getRotation() {
        return this.rotation;
    }

    public float getZoom() {
        return this.zoom;
    }

    public float getPanX() {
        return this.panX;
    }

    public float getPanY() {
        return this.panY;
    }

    public float getViewHeight() {
        return this.viewHeight;
    }

    public float getViewWidth() {
        return this.viewWidth;
    }

    public int getFitMode() {
        return this.fitMode;
    }

    public float getRatioY() {
        return this.ratioY;
    }

    public float getRatioX() {
        return this.ratioX;
    }

    public float getFlipX() {
        return this.flipX;
    }

    public float getFlipY() {
        return this.flipY;
    }

    public float getAngle() {
        return this.angle;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getContentHeight() {
        return this.contentHeight;
    }

    public float getSourceHeight() {
        return this.sourceHeight;
    }

    public float getSourceWidth() {
        return this.sourceWidth;
    }

    public String getLabel() {
        return this.label;
    }

    protected int getKind() {
        return this.kind;
    }

    public float getContentWidth() {
        return this.contentWidth;
    }

    public String getTag() {
        return this.nameBuilder.toString();
    }

    public float getMarginX() {
        return this.marginX;
    }

    public float getMarginY() {
        return this.marginY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public abstract void render();

    /**
     * Both hooks do nothing here; subclasses override them as needed.
     */
    public void onSurfaceChanged(int width, int height) {
    }

    public void onPrepare() {
    }

    /**
     * Reruns applyTransform in gesture mode 0, which writes pan and zoom together, each only if
     * enabled, with no zoom cap and only edge snapping. On the first frame it clears the flag and
     * the rotation, so the content returns to the center at zoom 1. Otherwise it reapplies the
     * stored pan and zoom, which also refreshes the hit-test box.
     */
    protected final void reapplyState() {
        float tx;
        float ty;
        float scale;

        if (this.firstFrame) {
            this.firstFrame = false;
            this.rotation = 0.0f;
            tx = 0.0f;
            ty = 0.0f;
            scale = 1.0f;
        } else {
            tx = this.panX;
            ty = this.panY;
            scale = this.zoom;
        }

        this.applyTransform(tx, ty, scale, this.rotation, 0);
    }

    /**
     * Pan and zoom return to 0 and 1 only if they are enabled and the centered move passes the
     * bounds check; rotation is cleared in every case.
     */
    public void reset() {
        this.firstFrame = true;
        this.reapplyState();
    }

    /**
     * Bit 2 of scrollMode picks the event's horizontal scale over its vertical one. gestureMode
     * decides which of pan and zoom applyTransform stores, and false means the move was rejected.
     */
    public boolean applyState(GestureSource.ScrollEvent scrollEvent, int scrollMode, int gestureMode) {
        return this.applyTransform(
                scrollEvent.getX(),
                scrollEvent.getY(),
                (scrollMode & 2) != 0 ? scrollEvent.getScaleX() : scrollEvent.getScaleY(),
                scrollEvent.getRotation(),
                gestureMode);
    }

    /**
     * Angle wraps into [0, 2PI). reset runs while the content size is still the old one. At PI/2
     * the new width is about sourceHeight and the height about sourceWidth, as cos is only near zero.
     */
    public void rotateQuarter() {
        this.angle = (float) (this.angle + (Math.PI / 2));
        this.angle = (float) (this.angle % (Math.PI * 2));
        this.reset();
        // Sizes come from the source rather than the current content, so repeated quarter turns
        // never compound earlier fitting.
        this.contentWidth = (float) (this.getSourceWidth() * Math.abs(Math.cos(this.angle)) +
                this.getSourceHeight() * Math.abs(Math.sin(this.angle)));
        this.contentHeight = (float) (this.getSourceWidth() * Math.abs(Math.sin(this.angle)) +
                this.getSourceHeight() * Math.abs(Math.cos(this.angle)));
        // Refitting turns the rotated bounding size into the fitted size and fresh scales.
        this.updateFit();
    }

    public void resizeView(float width, float height) {
        // Non-positive sizes are ignored, leaving view, pan and fit unchanged.
        if (!(width <= 0.0f) && !(height <= 0.0f)) {
            // Going from 1080x1920 to 1080x1900 compares aspect ratios of 1.759 and 1.778, a
            // difference of about 0.019, so pan y is scaled by 1900/1920 and pan x is unchanged.
            // On the first frame pan is about to be reset, so it is not rescaled.
            double aspectDiff = Math.abs(height / width - this.viewHeight / this.viewWidth);
            // Keep the pan position proportional when the aspect ratio barely changes
            if (!this.firstFrame && aspectDiff < 0.05) {
                this.panX = this.panX * width / this.viewWidth;
                this.panY = this.panY * height / this.viewHeight;
            }

            this.viewWidth = width;
            this.viewHeight = height;
            // Fit is refreshed before reapplyState because snapping and the bounds check read the
            // new content size.
            this.updateFit();
            this.reapplyState();
        }
    }

    /**
     * Turning rotation off also clears it to 0; turning it back on does not restore the earlier
     * angle.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
        if (!enabled) {
            this.rotation = 0.0f;
        }
    }

    /**
     * Builds translate × rotate × scale, so a vertex is scaled by fit and zoom first, then
     * rotated, then moved by pan. Pan in view units maps onto the -1..1 span of GL coordinates:
     * panX 270 in a 1080-wide view moves by 0.5. The y term is negated because pan y grows
     * downward while GL y grows upward.
     */
    final void updateMatrix() {
        Matrix.setIdentityM(this.transformMatrix, 0);

        // Without a view size the translation stays at identity rather than dividing by zero.
        if (this.viewWidth > 0.0f && this.viewHeight > 0.0f) {
            Matrix.translateM(this.transformMatrix, 0,
                    this.panX * 2.0f / this.viewWidth,
                    -2 * this.rotationSteps * this.panY / this.viewHeight,
                    0.0f);
        }

        // The angle in degrees is (1 - steps) * 90 + steps * rotation. With steps 1 it is the
        // gesture rotation alone (PI/2 becomes 90); with steps 0 it is a fixed 90. Rotating about
        // the negative z axis makes a positive angle turn clockwise on screen.
        Matrix.setRotateM(this.rotationMatrix, 0,
                (float) ((1 - this.rotationSteps) * 90 + this.rotationSteps * (this.rotation * 180.0f / Math.PI)),
                0.0f, 0.0f, -1.0f);

        System.arraycopy(this.transformMatrix, 0, this.tempMatrix, 0, this.transformMatrix.length);
        Matrix.multiplyMM(this.transformMatrix, 0, this.tempMatrix, 0, this.rotationMatrix, 0);
        // Fit scale and zoom multiply per axis, so zoom 2 with scaleX 1.78 scales x by 3.56.
        Matrix.scaleM(this.transformMatrix, 0, this.scaleX * this.zoom, this.zoom * this.scaleY, 1.0f);
    }

    public void setFirstFrame(boolean flag) {
        this.firstFrame = flag;
    }

    public void setZoom(float scale) {
        this.zoom = scale;
    }

    public void setPanX(float x) {
        this.panX = x;
    }

    public void setFitMode(int mode) {
        this.fitMode = mode;
    }

    protected void setRotationSteps(int steps) {
        this.rotationSteps = steps;
    }

    public void setViewWidth(float width) {
        this.viewWidth = width;
    }

    public void setRatioY(float ratio) {
        this.ratioY = ratio;
    }

    public void setRatioX(float ratio) {
        this.ratioX = ratio;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setScaleY(float scale) {
        this.scaleY = scale;
    }

    public void setContentHeight(float height) {
        this.contentHeight = height;
    }

    public void setSourceHeight(float height) {
        this.sourceHeight = height;
    }

    public void setSourceWidth(float width) {
        this.sourceWidth = width;
    }

    public void setContentWidth(float width) {
        this.contentWidth = width;
    }

    public void setMarginX(float margin) {
        this.marginX = margin;
    }

    public void setMarginY(float margin) {
        this.marginY = margin;
    }

    public void setScaleX(float scale) {
        this.scaleX = scale;
    }

    /**
     * Used for fit modes other than 0 and 1: the content keeps its own size, so 540x960 content in
     * a 1080x1920 view gives 0.5 on both axes.
     */
    protected void computeScale() {
        this.scaleX = this.contentWidth / this.viewWidth;
        this.scaleY = this.contentHeight / this.viewHeight;
    }

    protected void updateFit() {
        // Any zero size resets both scales to 1 and leaves content, ratio and margin untouched,
        // which also avoids dividing by zero.
        if (this.contentWidth == 0.0f || this.contentHeight == 0.0f ||
                this.viewHeight == 0.0f || this.viewWidth == 0.0f) {
            this.scaleY = 1.0f;
            this.scaleX = 1.0f;
            return;
        }

        // With centerView false, mode 0 fits the content inside the view and mode 1 makes it cover
        // the view.
        if (this.fitMode == 0) {
            if (this.centerView) {
                this.fillCentered();
            } else {
                this.fillContent();
            }
        } else if (this.fitMode == 1) {
            if (this.centerView) {
                this.fitInsideCentered();
            } else {
                this.fitContentInside();
            }
        } else {
            this.computeScale();
        }
    }

    public void toggleFlipX() {
        // Any value other than exactly 1 becomes 1, and 1 becomes 0.
        this.flipX = this.flipX == 1.0f ? 0.0f : 1.0f;
    }

    public void toggleFlipY() {
        this.flipY = this.flipY == 1.0f ? 0.0f : 1.0f;
    }

    public void setRotation(float angle) {
        // Ignored while rotation is disabled.
        if (this.rotationEnabled) {
            this.rotation = angle;
        }
    }

    public void setPanY(float y) {
        this.panY = y;
    }

    public void setViewHeight(float height) {
        this.viewHeight = height;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Snapping changes rotation before the bounds check, so the snapped rotation stays even when
     * the move is then rejected.
     */
    protected boolean applyTransform(float tx, float ty, float scale, float rotation, int gestureMode) {
        // Coordinates are centered on the view, so its borders sit at ±viewWidth/2 and
        // ±viewHeight/2, with y growing downward. Edge snapping uses the current zoom, not the
        // incoming scale, and the left edge wins over the right when both are close. Example: a
        // 1080-wide view with equal-width content at zoom 1 and tx = -15 puts the left edge at
        // -555, which is 15 from -540, so tx becomes 0.
        if (this.snapEnabled) {
            // Snap edges to the view borders, and size/rotation to nearby exact values
            float rightEdge = tx + this.contentWidth * this.zoom / 2.0f;
            float topEdge = ty - this.contentHeight * this.zoom / 2.0f;
            float bottomEdge = ty + this.contentHeight * this.zoom / 2.0f;

            float leftEdge = tx - this.contentWidth * this.zoom / 2.0f;
            if (Math.abs(leftEdge + this.viewWidth / 2.0f) < 20.0f) {
                tx = -this.viewWidth / 2.0f + this.contentWidth * this.zoom / 2.0f;
            } else if (Math.abs(rightEdge - this.viewWidth / 2.0f) < 20.0f) {
                tx = this.viewWidth / 2.0f - this.contentWidth * this.zoom / 2.0f;
            }

            if (Math.abs(topEdge + this.viewHeight / 2.0f) < 20.0f) {
                ty = -this.viewHeight / 2.0f + this.contentHeight * this.zoom / 2.0f;
            } else if (Math.abs(bottomEdge - this.viewHeight / 2.0f) < 20.0f) {
                ty = this.viewHeight / 2.0f - this.contentHeight * this.zoom / 2.0f;
            }

            // Size and angle snap only for zoom gestures (mode 2) with rotation enabled, and only
            // here is the stored rotation written.
            if (gestureMode == 2 && this.rotationEnabled) {
                float scaledWidth = this.contentWidth * scale;
                float scaledHeight = this.contentHeight * scale;

                // A scaled width within 30 units of the view width snaps to an exact width fit;
                // height is tried only if width does not snap.
                if (Math.abs(scaledWidth - this.viewWidth) < 30.0f) {
                    scale = this.viewWidth / this.contentWidth;
                } else if (Math.abs(scaledHeight - this.viewHeight) < 30.0f) {
                    scale = this.viewHeight / this.contentHeight;
                }

                // Only an angle just past a quarter turn, counting away from zero, snaps. For 1.60
                // the remainder is about 0.029, so it truncates to PI/2; for 1.55 the remainder is
                // 1.55, so it stays.
                if (Math.abs(rotation % (Math.PI / 2.0)) <= 0.08) {
                    rotation = (float) (((int) (rotation / (Math.PI / 2.0))) * Math.PI / 2.0);
                }

                this.rotation = rotation;
            }
        }

        // The check uses the stored zoom, so a zoom gesture is judged by the size before its new
        // scale. With a 1080-wide view and equal-width content at zoom 1, halfWidth is 540, and
        // any tx above 1000 or below -1000 is rejected.
        float halfWidth = this.contentWidth / 2.0f * this.zoom;
        float halfHeight = this.contentHeight / 2.0f * this.zoom;
        float bottom = ty + halfHeight;
        float top = ty - halfHeight;

        // Reject moves that would leave less than 80 units of the content inside the view
        if (tx - halfWidth > this.viewWidth / 2.0f - 80.0f ||
                tx + halfWidth < 80.0f - this.viewWidth / 2.0f ||
                top > this.viewHeight / 2.0f - 80.0f ||
                bottom < 80.0f - this.viewHeight / 2.0f) {
            return false;
        }

        // Mode 1 stores only pan, mode 2 only zoom capped at 3, and any other mode both with no
        // cap; each write also needs its enable flag.
        if (gestureMode == 1) {
            if (this.panEnabled) {
                this.panX = tx;
                this.panY = ty;
            }
        } else if (gestureMode == 2) {
            if (this.zoomEnabled) {
                this.zoom = scale;
                if (this.zoom > 3.0f) {
                    this.zoom = 3.0f;
                }
            }
        } else {
            if (this.panEnabled) {
                this.panX = tx;
                this.panY = ty;
            }
            if (this.zoomEnabled) {
                this.zoom = scale;
            }
        }

        // Bounds are taken from the pan position and zoom that the move leaves
        halfWidth = this.contentWidth / 2.0f * this.zoom;
        halfHeight = this.contentHeight / 2.0f * this.zoom;
        // The box is that of the unrotated content, so containsPoint takes no account of rotation.
        this.boundLeft = this.panX - halfWidth;
        this.boundTop = this.panY - halfHeight;
        this.boundRight = this.panX + halfWidth;
        this.boundBottom = this.panY + halfHeight;

        return true;
    }

    public boolean containsPoint(float x, float y) {
        // Edges count as inside. Before any accepted move all four bounds are 0, so only the point
        // (0, 0) matches.
        return x >= this.boundLeft && x <= this.boundRight &&
                y >= this.boundTop && y <= this.boundBottom;
    }

    public void setLabel(String label) {
        // Also changes getImagePath, which returns the label.
        this.label = label;
    }

    /**
     * What the page shows; null while it is empty.
     */
    public Object getContent() {
        return null;
    }

    /**
     * The label is the path of the page's image.
     */
    public String getImagePath() {
        return getLabel();
    }
}
