/*
 * GLSurfaceView that acts as its own renderer and draws only on request. On the GL thread,
 * onSurfaceCreated makes the camera's external texture, onSurfaceChanged sizes every item, and
 * onDrawFrame latches the newest camera frame before drawFrame renders the filter, then overlays,
 * then pages. Calls from the UI thread change the lists and the selection directly but queue GL
 * work, such as item init or filter sources, with queueEvent, then call requestRender. Touches go
 * to a GestureSource, which asks selectOverlay for the item under the finger. captureBitmap
 * renders into an off-screen framebuffer and posts the pixels back.
 */
package editor.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import app.blend.callback.BlendListener;
import app.blend.gl.RenderInitializer;
import app.blend.item.BlendItem;
import app.blend.item.blur.BlurBackgroundItem;
import app.blend.source.EditableOverlay;
import app.blend.source.ZoomablePageView;
import app.filter.gl.OverlayFilter;
import app.overlay.texture.ExternalTextureFilter;
import app.photo.Logger;
import editor.gl.gesture.GestureSource;
import editor.gl.gesture.GestureSource.TouchPoint;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface of every editor: a GLES 2.0 context with a stencil buffer that draws, when asked,
 * a background filter, the main items (overlays) and the floating stickers and texts (pages) on
 * top. A touch picks the item under the finger and the gesture moves it.
 */
public class BaseGLSV extends GLSurfaceView implements GLSurfaceView.Renderer,
        GestureSource.SourceSelector<ZoomablePageView> {

    /**
     * Draws one frame of the given size into the current framebuffer.
     */
    public interface FrameDrawer {
        /**
         * Runs on the GL thread with the off-screen framebuffer bound.
         */
        void draw(int width, int height);
    }

    public interface BitmapCallback {
        /**
         * Called on the UI thread with the captured picture, or with null.
         */
        void onBitmap(Bitmap bitmap);
    }

    protected BlendListener blendListener;
    protected StringBuilder trace;
    /**
     * CopyOnWriteArrayList lets the GL thread iterate while the UI thread adds, removes or
     * reorders; each loop sees the list as it was when the loop began.
     */
    protected List<ZoomablePageView> overlays = new CopyOnWriteArrayList<>();
    /**
     * Pages are drawn after overlays but picked before them, so they sit on top both on screen and
     * for touches.
     */
    protected List<ZoomablePageView> pages = new CopyOnWriteArrayList<>();
    /**
     * Item chosen by the last touch or by addOverlay, or null when none is chosen.
     */
    protected ZoomablePageView selectedOverlay;
    /**
     * Last size from onSurfaceChanged or setSurfaceSize, in pixels; touches are turned into
     * centre-relative coordinates with it.
     */
    protected float surfaceWidth;
    protected float surfaceHeight;
    protected float borderWidth;
    protected float borderRadius;
    protected float splitV;
    protected int highlightWidth = 6;
    protected boolean suppressSelection;
    /**
     * Applied to each page as it is added, and to all pages by setEnableOverlayRotate.
     */
    protected boolean overlayRotateEnabled = true;
    /**
     * Background, drawn first on every frame; initRenderers makes an OverlayFilter unless a
     * subclass has already set one.
     */
    protected EditableOverlay filter;
    /**
     * Camera state: the external texture the frames arrive in and the overlay that draws it.
     */
    protected ExternalTextureFilter renderer;
    /**
     * GL name of the camera texture, from RenderInitializer.createTexture.
     */
    protected int textureId;
    protected float rotation;
    protected SurfaceTexture frameTexture;
    /**
     * Turns touch events into selections and moves, with this view as its SourceSelector.
     */
    private final GestureSource gestureSource;
    /**
     * One permit: lock blocks while any other holder has not yet unlocked.
     */
    private final Semaphore renderLock = new Semaphore(1);
    /**
     * 0 until setWhRatio gives a positive ratio.
     */
    private float whRatio;
    /**
     * GL_RENDERER string of the current context; it is empty before the first surface or when the
     * driver returns null.
     */
    private String glRenderer = "";

    public BaseGLSV(Context context, BlendListener listener, StringBuilder trace) {
        super(context);
        this.blendListener = listener;
        this.trace = trace;
        gestureSource = new GestureSource(this);
        // GLSurfaceView needs the client version and the config chooser set before setRenderer.
        setEGLContextClientVersion(2);
        // The collage masks its cells with the stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 8);
        // Hook for subclasses, run before setRenderer so they can still change EGL settings.
        configureContext();
        setRenderer(this);
        // Frames are drawn only after requestRender, which camera frames, touches and setters
        // call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    protected void configureContext() {
    }

    /**
     * The texture the camera's frames go to; it is made with the surface.
     */
    public SurfaceTexture getFrameTexture() {
        return frameTexture;
    }

    public BlendListener getBlendListener() {
        return blendListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Read here because glGetString needs the GL context, which is current inside this
        // callback.
        String name = GLES20.glGetString(GLES20.GL_RENDERER);
        glRenderer = name != null ? name : "";
        RenderInitializer.init();
        initRenderers();
        onSurfaceCreated();
    }

    /**
     * Makes the camera's external texture and the overlay that draws it.
     */
    protected void onSurfaceCreated() {
        textureId = RenderInitializer.createTexture(trace);
        frameTexture = new SurfaceTexture(textureId);
        // Each new camera frame asks for a draw; requestRender may be called from any thread.
        frameTexture.setOnFrameAvailableListener(texture -> requestRender());
        renderer = new ExternalTextureFilter();
        renderer.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stored before setSurfaceSize, which stores them again and resizes every item.
        surfaceWidth = width;
        surfaceHeight = height;
        setSurfaceSize(width, height);
        // The listener lays its content out for the new size.
        blendListener.onReset();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // updateTexImage must run on the GL thread with the context current, so the newest camera
        // frame is latched here before drawing. Its transform is copied into the renderer only
        // once the renderer exists.
        if (frameTexture != null) {
            frameTexture.updateTexImage();
            if (renderer != null) {
                frameTexture.getTransformMatrix(renderer.getStMatrix());
            }
        }
        drawFrame();
    }

    /**
     * Hook run after every item has been drawn; empty here.
     */
    protected void onDrawFrame() {
    }

    protected void onDrawOverlay() {
    }

    /**
     * Makes the background filter unless a subclass made its own.
     */
    protected void initRenderers() {
        if (filter == null) {
            filter = new OverlayFilter();
        }
    }

    @Override
    public void onPause() {
        // Queued ahead of the pause, so the release runs on the GL thread before the pause takes
        // effect.
        queueEvent(this::releaseGl);
        super.onPause();
    }

    /**
     * Frees the items' programs and textures while the context still exists; they are built
     * again when next drawn.
     */
    protected void releaseGl() {
        if (filter != null) {
            filter.release();
        }
        // Only EditableOverlay items are released; other kinds are left as they are.
        for (ZoomablePageView item : overlays) {
            if (item instanceof EditableOverlay) {
                ((EditableOverlay) item).release();
            }
        }
        for (ZoomablePageView item : pages) {
            if (item instanceof EditableOverlay) {
                ((EditableOverlay) item).release();
            }
        }
    }

    public void setSurfaceSize(int width, int height) {
        // Both fields are set before updateLayout reads them, so callers can resize without a
        // surface change.
        surfaceWidth = width;
        surfaceHeight = height;
        updateLayout();
    }

    /**
     * Fits every item to the surface.
     */
    protected void updateLayout() {
        // Sizes are truncated to ints. Each item gets resizeView and then onSurfaceChanged, pages
        // after overlays and the filter last.
        int width = (int) surfaceWidth;
        int height = (int) surfaceHeight;
        for (ZoomablePageView item : overlays) {
            item.resizeView(width, height);
            item.onSurfaceChanged(width, height);
        }
        for (ZoomablePageView item : pages) {
            item.resizeView(width, height);
            item.onSurfaceChanged(width, height);
        }
        if (filter != null) {
            filter.resizeView(width, height);
            filter.onSurfaceChanged(width, height);
        }
    }

    protected void drawFrame() {
        // The viewport is set to the surface size on every frame, so a frame drawn for
        // captureFrame matches the one on screen.
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // filter is not null-checked here; initRenderers sets it in onSurfaceCreated, before any
        // frame is drawn.
        filter.render();
        for (ZoomablePageView item : overlays) {
            item.render();
        }
        for (ZoomablePageView item : pages) {
            item.render();
        }
        onDrawFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view redraws only when the gesture source reports a change. The event is always
        // consumed, so the view receives the rest of the gesture.
        if (gestureSource.onTouchEvent(event)) {
            requestRender();
        }
        return true;
    }

    @Override
    public ZoomablePageView selectOverlay(TouchPoint point) {
        // SourceSelector entry for gestureSource; it is the same as pickOverlay.
        return pickOverlay(point);
    }

    /**
     * The page under the point, else the main item under it; a change of selection is reported
     * to the listener.
     */
    public ZoomablePageView pickOverlay(TouchPoint point) {
        // Pages are tried first. A touched page moves to the end of pages, so from then on it is
        // drawn and picked on top; with one page there is nothing to reorder.
        ZoomablePageView item = pickOverlay(pages, point);
        if (item != null && pages.size() > 1) {
            reorderPages(pages, item);
        }
        if (item == null) {
            item = pickOverlay(overlays, point);
        }
        // pickFallback lets a subclass replace the result, which may be null; here it is returned
        // unchanged.
        item = pickFallback(item, point);
        // The listener hears only real changes, including a change to null when the touch hits
        // nothing.
        if (item != selectedOverlay) {
            selectedOverlay = item;
            blendListener.onSourceChanged(item);
            requestRender();
        }
        return item;
    }

    protected ZoomablePageView pickFallback(ZoomablePageView touched, TouchPoint point) {
        return touched;
    }

    /**
     * The topmost (last drawn) item that holds the point; items measure from the view's centre.
     */
    public ZoomablePageView pickOverlay(List<ZoomablePageView> items, TouchPoint point) {
        // The scan runs from the end because later items are drawn over earlier ones. Example: on
        // a 1080 x 1920 surface, a touch at (540, 960) is tested as (0, 0).
        for (int i = items.size() - 1; i >= 0; i--) {
            ZoomablePageView item = items.get(i);
            if (item.containsPoint(point.getX() - surfaceWidth / 2, point.getY() - surfaceHeight / 2)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Moves the item to the end of the list, so that it is drawn on top.
     */
    public void reorderPages(List<ZoomablePageView> items, ZoomablePageView item) {
        // An item that is not in the list is still appended, because remove just returns false.
        items.remove(item);
        items.add(item);
    }

    /**
     * Adds a sticker or text above everything and selects it.
     */
    public void addOverlay(final ZoomablePageView item, boolean notify) {
        // The rotation setting applies at once on the calling thread, while GL init and sizing
        // wait for the GL thread.
        item.setRotationEnabled(overlayRotateEnabled);
        queueEvent(() -> {
            if (item instanceof EditableOverlay) {
                ((EditableOverlay) item).init();
            }
            item.resizeView(surfaceWidth, surfaceHeight);
            item.onSurfaceChanged((int) surfaceWidth, (int) surfaceHeight);
        });
        // The page is added on the calling thread, so it is in pages, and on top, at once.
        pages.add(item);
        selectedOverlay = item;
        // With notify false the page is selected silently, and no redraw is requested.
        if (notify) {
            blendListener.onSourceChanged(item);
            requestRender();
        }
    }

    public void removeLabel(ZoomablePageView item) {
        removePage(item);
    }

    public void removeImage(ZoomablePageView item) {
        removePage(item);
    }

    /**
     * The selection is cleared too if it was the removed page; the listener is not told.
     */
    private void removePage(ZoomablePageView item) {
        pages.remove(item);
        if (selectedOverlay == item) {
            selectedOverlay = null;
        }
        requestRender();
    }

    public void deselect() {
        selectedOverlay = null;
        requestRender();
    }

    /**
     * Clears the selection.
     */
    public void clearOverlays() {
        // Only the selection is cleared; the overlays and pages lists are left as they are.
        deselect();
    }

    /**
     * Queues item.onPrepare on the GL thread and draws again.
     */
    public void updateItem(final ZoomablePageView item) {
        // GLSurfaceView runs queued events before the next frame it draws, so the requested frame
        // sees the prepared item.
        queueEvent(item::onPrepare);
        requestRender();
    }

    /**
     * Empty here; a subclass decides what the paths become.
     */
    public void addOverlays(String... paths) {
    }

    /**
     * The items go to the background filter, once it exists.
     */
    public void setOperation(final BlendItem... items) {
        // Before the first surface, filter is null and the items are not applied.
        queueEvent(() -> {
            if (filter != null) {
                filter.setSources(items);
            }
        });
        requestRender();
    }

    /**
     * Empty here; addOperation forwards to it, so both do nothing unless a subclass overrides this
     * method.
     */
    public void setOperation(BlendItem item, int value) {
    }

    public void addOperation(BlendItem item, int value) {
        setOperation(item, value);
    }

    public void setOverlayTexts(String[] texts) {
    }

    /**
     * Counts main items that have no content; pages are not counted.
     */
    public int getNumOfEmptyOverlays() {
        int count = 0;
        for (ZoomablePageView item : overlays) {
            if (item.getContent() == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * hasEmptySlot goes through this method, so a subclass that overrides it changes both results.
     */
    public int getNumOfEmpty() {
        return getNumOfEmptyOverlays();
    }

    public boolean hasEmptySlot() {
        return getNumOfEmpty() > 0;
    }

    /**
     * Swaps two main items.
     */
    public void swapOverlays(int src, int dest) {
        // Indices are positions in overlays, and an index outside the list makes Collections.swap
        // throw IndexOutOfBoundsException. A swap changes which item is drawn on top and picked
        // first.
        Collections.swap(overlays, src, dest);
        requestRender();
    }

    public RectF getViewPort() {
        return null;
    }

    public void setBorderRadius(float radius) {
        borderRadius = radius;
        requestRender();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        requestRender();
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public float getSplitV() {
        return splitV;
    }

    public void setSplitV(float splitV) {
        this.splitV = splitV;
        requestRender();
    }

    public void setEnableOverlayRotate(boolean enable) {
        overlayRotateEnabled = enable;
        // Only pages are updated; items in overlays are not touched.
        for (ZoomablePageView page : pages) {
            page.setRotationEnabled(enable);
        }
    }

    public List<ZoomablePageView> getOverlays() {
        // Returns the live list rather than a copy, so changes made through it reach the renderer.
        return overlays;
    }

    public ZoomablePageView getSelectedOverlay() {
        return selectedOverlay;
    }

    public void setSelectedOverlay(ZoomablePageView item) {
        // Sets the selection without telling the listener or redrawing, unlike pickOverlay.
        selectedOverlay = item;
    }

    /**
     * The built-in blur backgrounds, one per textures/blurbg/<i>.jpg asset, in index order.
     */
    public List<BlendItem> getBlurBgOps() {
        List<BlendItem> items = new ArrayList<>();
        try {
            // Names are read as <number>.<ext> and sorted by number, so 10.jpg comes after 2.jpg.
            String[] names = getContext().getAssets().list("textures/blurbg");
            int[] indexes = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                // A name without a dot makes substring throw, and a prefix that is not a number
                // makes parseInt throw. Items are added only after every name parses, so such a
                // failure leaves the list empty.
                indexes[i] = Integer.parseInt(names[i].substring(0, names[i].indexOf('.')));
            }
            Arrays.sort(indexes);
            for (int index : indexes) {
                items.add(new BlurBackgroundItem(index));
            }
        } catch (IOException | RuntimeException e) {
            // A failure is only logged, and the caller gets whatever items were added before it.
            Logger.log("BaseGLSV", "getBlurBgOps() " + e.getMessage());
        }
        return items;
    }

    /**
     * Width to height of the view; 0 takes the size the layout gives.
     */
    public void setWhRatio(float ratio) {
        whRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The result always fits inside the measured box. Example with ratio 1.5: a 1200 x 600 box
        // is wider than 600 x 1.5 = 900, so it becomes 900 x 600, while a 600 x 1200 box becomes
        // 600 x 400.
        if (whRatio > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width > height * whRatio) {
                width = (int) (height * whRatio);
            } else {
                height = (int) (width / whRatio);
            }
            setMeasuredDimension(width, height);
        }
    }

    public String getGlRenderer() {
        return glRenderer;
    }

    /**
     * Holds the renderer until unlock, which may come from another thread.
     */
    public void lock() {
        // Waits for the permit and ignores interrupts. A Semaphore has no owner, so a second lock
        // before unlock blocks even on the same thread.
        renderLock.acquireUninterruptibly();
    }

    public void unlock() {
        // Call once per lock: an extra release adds a permit and lets two holders in.
        renderLock.release();
    }

    public void reportError(Exception e) {
        Logger.log("BaseGLSV", "error: " + e);
        blendListener.onError();
    }

    /**
     * Draws the picture off screen at the surface's size.
     */
    public void captureFrame(BitmapCallback done) {
        // The size is read now, on the calling thread; the drawer ignores the size passed to it
        // and draws as on screen.
        captureBitmap((int) surfaceWidth, (int) surfaceHeight, (width, height) -> drawFrame(), done);
    }

    /**
     * Draws a frame of width x height off screen on the GL thread and hands the pixels to done on
     * the UI thread, or null when they cannot be read.
     */
    public void captureBitmap(final int width, final int height, final FrameDrawer drawer, final BitmapCallback done) {
        queueEvent(() -> {
            Bitmap bitmap = null;
            int[] fbo = new int[1];
            // -1 marks that no texture has been made yet when the cleanup runs.
            int texture = -1;
            try {
                GLES20.glGenFramebuffers(1, fbo, 0);
                // RenderInitializer makes a width x height texture for the framebuffer it is
                // given. Binding the framebuffer afterwards makes the drawer render into it
                // instead of the screen.
                texture = RenderInitializer.createFramebufferTexture(width, height, fbo[0], trace);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
                drawer.draw(width, height);
                // Four bytes per RGBA pixel: 1080 x 1920 needs 8,294,400 bytes.
                ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // GL_RGBA bytes match the byte order of ARGB_8888 in memory, so they copy straight
                // in.
                raw.copyPixelsFromBuffer(pixels);
                // GL rows run bottom up.
                Matrix flip = new Matrix();
                flip.preScale(1f, -1f);
                // preScale(1, -1) mirrors the picture vertically, and createBitmap applies it to
                // make a new, upright bitmap.
                bitmap = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false);
            } catch (RuntimeException e) {
                Logger.log("BaseGLSV", "captureBitmap() " + e);
            } finally {
                // Cleanup always runs: the screen framebuffer is bound again and the viewport goes
                // back to the surface size, so the next on-screen frame draws normally.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glDeleteFramebuffers(1, fbo, 0);
                RenderInitializer.deleteTexture(texture);
                GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
            }
            final Bitmap result = bitmap;
            // done always runs on the UI thread through post, never on the GL thread.
            post(() -> done.onBitmap(result));
        });
    }
}
