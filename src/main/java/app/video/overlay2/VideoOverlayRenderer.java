/*
 * Draws the preview as a background plus one video overlay per split-layout region.
 * onPreviewSurfaceCreated builds the blur filter with its framebuffers, the overlay filter, five
 * region overlays and a separate frame overlay, and releaseGl frees them. In onDrawOverlay, mode 1
 * first renders the frame overlay into a 150x150 framebuffer and blurs it; then the overlay filter
 * is drawn over the whole surface and each region's overlay in that region's viewport. setLayout,
 * setFilterIndex and reset resize overlays through updateOverlayRect, while the flip and rotate
 * setters act on one region or, for a negative index, on every overlay. Calls that touch the frame
 * overlay or the filters need onPreviewSurfaceCreated to have run first.
 */
package app.video.overlay2;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import app.blend.item.BlendItem;
import app.blend.source.EditableOverlay;
import app.blend.source.ZoomablePageView;
import app.camera.texture.SurfaceTextureRenderer;
import app.camera.view.PreviewView;
import app.filter.gl.GaussianBlurFilter;
import app.filter.gl.OverlayFilter;
import app.overlay.texture.ExternalTextureFilter;
import app.split.layout.DefaultSplitLayout;
import app.split.layout.SplitLayout;
import editor.gl.gesture.GestureSource;

import java.util.ArrayList;
import java.util.List;

public class VideoOverlayRenderer extends PreviewView {

    /**
     * Sized 150x150 with fit mode 1; it is what the blur pass renders, and it gets the same flips,
     * turns and texture matrix as the region overlays.
     */
    private ExternalTextureFilter frameOverlay;
    /**
     * Its texture is the input of overlayFilter, set in onPreviewSurfaceCreated.
     */
    private GaussianBlurFilter frameBuffer;
    /**
     * Background mode from setDrawParam; only mode 1 runs the blur pass in onDrawOverlay.
     */
    private int mode;
    /**
     * Region i of the layout is drawn with element i, so regions and overlays share one index.
     */
    private List<ZoomablePageView> videoOverlays = new ArrayList<>();
    /**
     * Fit mode handed to every overlay; setLayout sets it from the region count and setFilterIndex
     * flips it between 0 and 1.
     */
    private int drawMode = 0;
    private SplitLayout layout = new DefaultSplitLayout();
    private OverlayFilter overlayFilter;

    public VideoOverlayRenderer(Context context, SurfaceTextureRenderer glView, StringBuilder logMsg) {
        super(context, glView, logMsg);
        layout.setBorderWidth(0f);
    }

    /**
     * Fits the overlay of one layout region to the region's size in the view.
     */
    private void updateOverlayRect(int regionIndex) {
        RectF rf = layout.getNormalizedBounds(regionIndex);
        ZoomablePageView overlay = videoOverlays.get(regionIndex);
        overlay.setFitMode(drawMode);
        // The bottom and right of the normalized bounds are read as height and width fractions, as
        // in onDrawOverlay; on a 1080x1920 surface, right 0.5 and bottom 0.5 give 540x960.
        int regionHeight = (int)(surfaceHeight * rf.bottom);
        int regionWidth = (int)(surfaceWidth * rf.right);
        overlay.setViewHeight(regionHeight);
        overlay.setViewWidth(regionWidth);
        // Only a square region allows rotation, so the 540x960 example has it off.
        overlay.setRotationEnabled(regionHeight == regionWidth);
        ((ExternalTextureFilter) overlay).refreshFrame();
    }

    private ExternalTextureFilter createVideoOverlay() {
        ExternalTextureFilter overlay = new ExternalTextureFilter();
        overlay.setFitMode(drawMode);
        overlay.init();
        return overlay;
    }

    @Override
    public void setVideoSize(float videoWidth, float videoHeight) {
        // Every overlay gets the same video size, turned by its own angle; at angle 0, cos is 1
        // and sin is 0, so the width and height are videoWidth and videoHeight unchanged.
        for(ZoomablePageView overlay : videoOverlays) {
            // The angle goes straight into cos and sin, so it is in radians; at pi/2 the content
            // width becomes videoHeight and the height videoWidth.
            float radians = overlay.getAngle();
            overlay.setContentWidth((float) (Math.cos(radians) * videoWidth + Math.sin(radians) * videoHeight));
            overlay.setContentHeight((float) (videoWidth * Math.sin(radians) + videoHeight * Math.cos(radians)));
            overlay.setSourceWidth(videoWidth);
            overlay.setSourceHeight(videoHeight);
            ((ExternalTextureFilter)overlay).refreshFrame();
        }
        // The frame overlay always keeps the unturned video size.
        frameOverlay.setContentWidth(videoWidth);
        frameOverlay.setContentHeight(videoHeight);
        frameOverlay.refreshFrame();
    }

    public void setLayout(BlendItem layout) {
        this.layout = (SplitLayout) layout;
        // Resizing and sorting must come before updateOverlayRect, which reads the normalized
        // bounds they produce.
        this.layout.resizeView(surfaceWidth, surfaceHeight);
        this.layout.sortRegions();
        // a single region is drawn without a border
        if(this.layout.getOrder() == 1) {
            drawMode = 0;
            this.layout.setBorderWidth(0f);
        } else {
            // Several regions get a border and fit mode 1.
            this.layout.setBorderWidth(0.02f);
            drawMode = 1;
        }

        for(int i=0; i<this.layout.getOrder(); i++) {
            updateOverlayRect(i);
        }

        ((SurfaceTextureRenderer)blendListener).requestRender();
    }

    public void setDrawParam(int bgMode, int value) {
        mode = bgMode;
        // In mode 1 the value becomes the blur sigma; in mode 2 it becomes a color. Any other
        // value only changes mode. Both filters are created in onPreviewSurfaceCreated.
        if(mode == 1) {
            frameBuffer.setSigma(value);
            overlayFilter.setParam(0.5f);
        } else if(mode == 2) {
            overlayFilter.setColor(value);
        }
    }

    @Override
    public void setFrameIndex(final int index) {
        // With one region and a negative index, the frame overlay is toggled here and again below,
        // so it ends unflipped; a non-negative index toggles it once.
        if(getLayoutCount() == 1) frameOverlay.toggleFlipY();
        if(index < 0) {
            frameOverlay.toggleFlipY();
            for(ZoomablePageView overlay : videoOverlays) {
                overlay.toggleFlipY();
            }
        } else {
            videoOverlays.get(index).toggleFlipY();
        }
        super.setFrameIndex(index);
    }

    @Override
    public void setEffectIndex(final int index) {
        // The same single-region double step as in setFrameIndex, here with quarter turns.
        if(getLayoutCount() == 1) frameOverlay.rotateQuarter();
        if(index < 0) {
            frameOverlay.rotateQuarter();
            for(ZoomablePageView overlay : videoOverlays) {
                overlay.rotateQuarter();
            }
        } else {
            videoOverlays.get(index).rotateQuarter();
        }
        super.setEffectIndex(index);
    }

    public int getDrawMode() {
        return drawMode;
    }

    public int getLayoutCount() {
        return layout.getOrder();
    }

    public List<ZoomablePageView> getVideoOverlays() {
        return videoOverlays;
    }

    @Override
    public void reset() {
        // Passing the current layout back through setLayout reapplies sizes, border and fit mode
        // after the base reset.
        super.reset();
        frameOverlay.resizeView(surfaceWidth, surfaceHeight);
        layout.resizeView(surfaceWidth, surfaceHeight);
        setLayout((BlendItem) layout);
    }

    @Override
    protected void onPreviewSurfaceCreated() {
        //create buffer for blurring
        frameBuffer = new GaussianBlurFilter(20);
        frameBuffer.init();
        frameBuffer.createFramebuffers();
        // create overlay filter
        overlayFilter = new OverlayFilter();
        overlayFilter.init();
        overlayFilter.setTexture(frameBuffer.getTexture());
        overlayFilter.setup();
        overlayFilter.setParam(0.5f);

        // The first surface creates five overlays; a later surface only reinitialises the existing
        // ones, which keeps their angles, flips and sources.
        if(videoOverlays.isEmpty()) {
            for(int i=0; i<5; i++) {
                videoOverlays.add(createVideoOverlay());
            }
        } else {
            for(EditableOverlay overlay : (List<EditableOverlay>) (List) videoOverlays) {
                overlay.init();
            }
        }
        // The frame overlay follows the same rule: created once, reinitialised after that.
        if(frameOverlay == null) {
            frameOverlay = createVideoOverlay();
            frameOverlay.setFitMode(1);
            frameOverlay.resizeView(150, 150);
        } else {
            frameOverlay.init();
        }
        super.onPreviewSurfaceCreated();
    }

    @Override
    protected void releaseGl() {
        for(EditableOverlay overlay : (List<EditableOverlay>) (List) videoOverlays) {
            overlay.release();
        }
        // frameBuffer and overlayFilter are created together with frameOverlay, so a null
        // frameOverlay means none of the three exists.
        if(frameOverlay != null) {
            frameOverlay.release();
            frameBuffer.release();
            overlayFilter.release();
        }
        super.releaseGl();
    }

    @Override
    public void setFilterIndex(final int index) {
        // The toggle comes before updateOverlayRect so the new fit mode reaches the overlays.
        drawMode = drawMode == 0 ? 1 : 0;
        if(index < 0) {
            for(int i=0; i<layout.getOrder(); i++) {
                updateOverlayRect(i);
            }
        } else {
            updateOverlayRect(index);
        }
        super.setFilterIndex(index);
    }

    @Override
    protected void onDrawOverlay() {
        if(mode == 1) {
            // The blur pass runs when overlays use fit mode 0 or when there are several regions.
            if(drawMode == 0 || layout.getOrder() > 1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebuffer());
                // The viewport matches the 150x150 size given to frameOverlay.
                GLES20.glViewport(0, 0, 150, 150);
                frameOverlay.render();
                frameBuffer.draw();
            }
        }

        // Binds the screen framebuffer and restores the full viewport before drawing the
        // background, which the blur pass left set to 150x150.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, (int)surfaceWidth, (int)surfaceHeight);
        overlayFilter.draw();

        for(int i=0; i<layout.getOrder(); i++) {
            RectF rf = layout.getNormalizedBounds(i);
            float regionWidth = rf.right*surfaceWidth;
            float regionHeight = rf.bottom*surfaceHeight;
            // Regions with zero width or height are skipped.
            if(regionWidth <= 0 || regionHeight <= 0) continue;
            // A locked region first gets the background drawn into its raw rectangle; resetRect
            // then restores the full-surface rectangle for the next draw.
            if(layout.isRegionLocked(i)) {
                RectF regionRectF = layout.regionRectRaw(i);
                GLES20.glViewport((int)(regionRectF.left*surfaceWidth), (int)(regionRectF.top*surfaceHeight),
                        (int)(regionRectF.right*surfaceWidth), (int)(regionRectF.bottom*surfaceHeight));
                overlayFilter.setRect(regionRectF);
                overlayFilter.draw();
                overlayFilter.resetRect();
            }
            // Each overlay is drawn into its own region's viewport, using right and bottom as
            // width and height.
            GLES20.glViewport((int)(rf.left*surfaceWidth), (int)(rf.top*surfaceHeight), (int)regionWidth, (int)regionHeight);
            videoOverlays.get(i).render();
        }
    }

    @Override
    public void setRatioIndex(final int index) {
        if(getLayoutCount() == 1) frameOverlay.toggleFlipX();
        if(index < 0) {
            frameOverlay.toggleFlipX();
            for(ZoomablePageView overlay : videoOverlays) {
                overlay.toggleFlipX();
            }
        } else {
            videoOverlays.get(index).toggleFlipX();
        }
        super.setRatioIndex(index);
    }

    @Override
    protected ZoomablePageView createOverlay(GestureSource.TouchPoint tp) {
        // The touch point is scaled to 0..1 before the lookup; a negative region index means the
        // touch hit no region, so no overlay is returned.
        int index = layout.regionAt(tp.getX() / surfaceWidth, tp.getY() / surfaceHeight);
        if (index >= 0) {
            return videoOverlays.get(index);
        } else {
            return null;
        }
    }

    @Override
    protected void updateTexture(SurfaceTexture surface) {
        super.updateTexture(surface);
        if(surface != null) {
            // Each overlay copies the surface texture's transform so that all of them sample the
            // current frame the same way.
            surface.getTransformMatrix(frameOverlay.getStMatrix());
            for(ExternalTextureFilter overlay : (List<ExternalTextureFilter>) (List) videoOverlays) {
                surface.getTransformMatrix(overlay.getStMatrix());
            }
        }
    }

    public void applyFilterToOverlay(final int index, final int cat, final BlendItem blend) {
        // The lock is taken here and released inside the queued event, also when blend is null, so
        // the change is applied on the GL thread before it is released.
        lock();
        queueEvent(()->{
            if(blend != null) {
                if(index < 0) {
                    for(ExternalTextureFilter overlay : (List<ExternalTextureFilter>) (List) videoOverlays) {
                        overlay.setKind(cat);
                        overlay.setSources(new BlendItem[]{blend});
                    }
                } else {
                    ((ExternalTextureFilter) videoOverlays.get(index)).setKind(cat);
                    ((ExternalTextureFilter) videoOverlays.get(index)).setSources(new BlendItem[]{blend});
                }
                ((SurfaceTextureRenderer)blendListener).requestRender();
            }
            unlock();
        });
    }
}
