/*
 * Renders a split-screen video in which each layout region shows one clip overlay, drawn over
 * either a solid color or a blurred, downscaled copy of the first clip. initParams must run first
 * to read the overlays, background settings, blur level and layout from the intent. prepare then
 * builds the GL filters and one fragment per overlay, onViewportChanged sizes them, and
 * drawVideoFrame draws each frame. The overlays, fragments and layout are shared by all of these
 * steps, and fragment i is drawn in layout region i.
 */
package app.video.overlay;

import static android.opengl.GLES20.*;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;

import app.selector.AudioInfoLoader;
import app.blend.item.BlendItem;
import app.blend.source.ZoomablePageView;
import app.filter.gl.GaussianBlurFilter;
import app.filter.gl.OverlayFilter;
import app.media.model.MediaInfo;
import app.media.model.params.ClipSnapshot;
import app.overlay.texture.ExternalTextureFilter;
import app.photo.Logger;
import app.split.layout.SplitLayout;
import com.velsavex.corephoto.support.assets.CollageAssets;

import java.util.ArrayList;
import java.util.List;

public class OverlayVideoRenderer extends VideoRenderer {

  private ExternalTextureFilter background;
  /**
   * Holds one fragment per overlay, in overlay order; drawVideoFrame reads fragment i for region
   * i, so there must be at least layout.getOrder() entries.
   */
  private List<ZoomablePageView> fragments;
  private OverlayFilter overlayFilter;

  private List<ClipSnapshot> overlays;

  private int bgColor;
  private int bgType;
  private int blurLevel;
  private GaussianBlurFilter blurFilter;
  private SplitLayout layout;

  @Override public void prepare() {
    super.prepare();
    // The blur filter must exist before the overlay filter, because with bgType 1 the overlay
    // filter takes the blur output texture.
    blurFilter = new GaussianBlurFilter(blurLevel);
    blurFilter.createFramebuffers();
    blurFilter.init();

    overlayFilter = new OverlayFilter();
    overlayFilter.init();
    if (bgType == 1) {
      overlayFilter.setParam(0.5f);
      overlayFilter.setTexture(blurFilter.getTexture());
    } else {
      overlayFilter.setColor(bgColor);
    }
    overlayFilter.apply();

    // Needs at least one overlay, because get(0) throws on an empty list.
    background = createBackground(overlays.get(0));
    for (int i = 0; i < overlays.size(); i++) {
      fragments.add(createFragment(overlays.get(i), i));
    }
  }

  @Override protected void initParams(Intent intent) throws Exception {
    super.initParams(intent);
    for (MediaInfo mediaModel : videoModels) {
      if (!AudioInfoLoader.isValidClip(mediaModel)) {
        throw new RuntimeException("Some video file not valid:" + mediaModel.filePath);
      }
    }

    overlays = intent.getParcelableArrayListExtra("INTENT_VIDEO_OVERLAYS");
    fragments = new ArrayList<>();

    // The default of -1 is opaque white as an Android ARGB int.
    bgColor = intent.getIntExtra("INTENT_VIDEO_BG_COLOR", -1);
    bgType = intent.getIntExtra("INTENT_VIDEO_BG_TYPE", 1);
    if (bgType == 2) {
      bgColor = intent.getIntExtra("INTENT_VIDEO_BG_COLOR", -1);
    }

    blurLevel = intent.getIntExtra("INTENT_BLUR_LEVEL", 25);
    // Any level outside 0..25 falls back to 25, so both 30 and -1 become 25.
    if (blurLevel < 0 || blurLevel > 25) {
      blurLevel = 25;
    }

    int layoutIndex = intent.getIntExtra("INTENT_LAYOUT_INDEX", 0);
    // The cast assumes that the item at layoutIndex in group 5 is a SplitLayout.
    layout = (SplitLayout) CollageAssets.getItems(5).get(layoutIndex);

    layout.resizeView(videoWidth, videoHeight);
    layout.sortRegions();

    if (layout.getOrder() == 1) {
      layout.setBorderWidth(0);
    } else {
      layout.setBorderWidth(0.02f);
    }
  }

  @Override public void onViewportChanged(float width, float height) {
    super.onViewportChanged(width, height);
    for (int i = 0; i < fragments.size(); i++) {
      ZoomablePageView texture = fragments.get(i);
      float fragAngle = texture.getAngle();
      // size of the frame after rotating it by the fragment's angle
      float rWidth = (float) (width * Math.cos(fragAngle) + height * Math.sin(fragAngle));
      float rHeight = (float) (width * Math.sin(fragAngle) + height * Math.cos(fragAngle));
      Logger.log("BaseService", "onVideoChanged: "
              + "width:" + width
              + " height:" + height
              + " rWidth:" + rWidth
              + " rHeight:" + rHeight
              + " fragAngle:" + fragAngle);
      // Content and source sizes are both set to the rotated size; Math.cos and Math.sin take the
      // angle in radians, so with angle 0 a 1280x720 frame stays 1280x720.
      texture.setContentWidth(rWidth);
      texture.setContentHeight(rHeight);
      texture.setSourceWidth(rWidth);
      texture.setSourceHeight(rHeight);

      ((ExternalTextureFilter) texture).refreshFrame();
    }
    background.setContentWidth(width);
    background.setContentHeight(height);
    // The background always targets 150x150, matching the blur framebuffer viewport in drawVideoFrame.
    background.resizeView(150, 150);
  }

  @Override protected void drawVideoFrame(SurfaceTexture surfaceTexture, long timeUs) {
    // The blur pass runs only when the background is blurred and either there are several regions
    // or the first fragment uses fit mode 0; otherwise the blur framebuffer is not redrawn this
    // frame.
    if (bgType == 1 && (fragments.get(0).getFitMode() == 0 || layout.getOrder() > 1)) {
      glBindFramebuffer(GL_FRAMEBUFFER, blurFilter.getFramebuffer());
      glViewport(0, 0, 150, 150);
      surfaceTexture.getTransformMatrix(background.getStMatrix());
      background.render();
      blurFilter.draw();
    }
    // Switches back to the default framebuffer at full size, so the overlay filter paints the
    // background across the whole frame before any region is drawn.
    glBindFramebuffer(GL_FRAMEBUFFER, 0);
    glViewport(0, 0, videoWidth, videoHeight);
    overlayFilter.draw();
    for (int index = 0; index < layout.getOrder(); index++) {
      RectF rectF = layout.getNormalizedBounds(index);
      // right and bottom are read as the region's width and height fractions, not as edges; for
      // example, right 0.5 on a 1280-wide video gives a region 640 pixels wide.
      float widthRegion = videoWidth * rectF.right;
      float heightRegion = videoHeight * rectF.bottom;
      if (!(widthRegion > 0 && heightRegion > 0)) {
        continue;
      }
      // A locked region first has its raw rectangle filled with the background again; setRect
      // applies only to that one draw and resetRect follows it.
      if (layout.isRegionLocked(index)) {
        RectF realRect = layout.regionRectRaw(index);
        glViewport((int) (videoWidth * realRect.left), (int) (videoHeight * realRect.top),
            (int) (videoWidth * realRect.right), (int) (videoHeight * realRect.bottom));
        overlayFilter.setRect(realRect);
        overlayFilter.draw();
        overlayFilter.resetRect();
      }

      glViewport((int) (videoWidth * rectF.left), (int) (videoHeight * rectF.top),
          (int) widthRegion, (int) heightRegion);
      ZoomablePageView drawable = fragments.get(index);
      surfaceTexture.getTransformMatrix(((ExternalTextureFilter) drawable).getStMatrix());
      drawable.render();
    }
  }

  private ExternalTextureFilter createBackground(ClipSnapshot clipModel) {
    // The size comes from the first video model, while flip and angle come from the first overlay.
    MediaInfo info = videoModels[0];
    ExternalTextureFilter texture =
        new ExternalTextureFilter();
    texture.setFlipX(clipModel.getFlipX());
    texture.setFlipY(clipModel.getFlipY());
    texture.setAngle(clipModel.getAngle());

    texture.setContentWidth(info.width);
    texture.setContentHeight(info.height);
    texture.setSourceWidth(info.width);
    texture.setSourceHeight(info.height);
    texture.init();
    texture.resizeView(150, 150);
    return texture;
  }

  private ZoomablePageView createFragment(ClipSnapshot model, int index) {
    ExternalTextureFilter texture =
        new ExternalTextureFilter();
    texture.init();
    // The overlay's view size is the divisor in the pan conversion below, so a zero view size
    // gives infinite or NaN pan values.
    float cX = model.getViewWidth();
    float cY = model.getViewHeight();

    RectF rectF = layout.getNormalizedBounds(index);
    float widthRegion = videoWidth * rectF.right;
    float heightRegion = videoHeight * rectF.bottom;
    texture.setFitMode(model.getFitMode());
    texture.setFlipX(model.getFlipX());
    texture.setFlipY(model.getFlipY());
    texture.setAngle(model.getAngle());
    texture.setViewWidth(widthRegion);
    texture.setViewHeight(heightRegion);
    // Same pan formula as stickers, but scaled to the region. For example, panX 0.2, viewWidth
    // 0.4 and widthRegion 640 give panX 320.
    texture.setPanX(model.getPanX() / cX * widthRegion);
    texture.setPanY(model.getPanY() / cY * heightRegion);
    texture.setZoom(model.getZoom());
    texture.setRotation(model.getRotation());
    texture.setScaleX(model.getScaleX());
    texture.setScaleY(model.getScaleY());
    // The layer indexes into the textures list built in StickerTextRenderer.initParams.
    texture.setSources(new BlendItem[]{textures.get(model.getLayer())});

    Logger.log("BaseService", " cX:" + model.getPanX() + " cY:" + model.getPanY());
    return texture;
  }

  protected Class getServiceClass(int application) {
    throw new AbstractMethodError();
  }
}
