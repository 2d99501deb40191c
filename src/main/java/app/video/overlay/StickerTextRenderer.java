package app.video.overlay;

import android.content.Intent;

import app.blend.item.BlendItem;
import app.blend.source.EditableOverlay;
import app.blend.source.ZoomablePageView;
import app.media.model.params.ClipParams;
import app.media.model.params.ClipSnapshot;
import app.media.service.VideoProcessService;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;
import app.photo.Logger;
import video.recorder.FrameRenderer;
import com.velsavex.corephoto.support.OptionsFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders sticker and text overlays on top of each video frame. Subclasses supply the frame
 * drawing and the processing steps.
 */
public abstract class StickerTextRenderer extends VideoProcessService implements FrameRenderer {

  private List<StickerOverlay> stickers;
  private List<TextOverlay> texts;
  protected List<BlendItem> textures;

  /**
   * An overlay is drawn only while time is inside its startTime..endTime window, with both ends
   * included. VideoRenderer passes elapsed time as a fraction of the total duration, so these
   * bounds use that same scale.
   */
  protected void updateItems(float time) {
    for (StickerOverlay sticker : stickers) {
      if (sticker.getStartTime() <= time && time <= sticker.getEndTime()) {
        sticker.render();
      }
    }
    for (TextOverlay text : texts) {
      if (text.getStartTime() <= time && time <= text.getEndTime()) {
        text.render();
      }
    }
  }

  @Override protected void initParams(Intent intent) throws Exception {
    super.initParams(intent);
    textures = OptionsFactory.createEffects(false, false);

    // Both lists are always created, even when the extra is absent, so updateItems and prepare can
    // iterate without null checks.
    stickers = new ArrayList<>();
    if (intent.<ClipSnapshot>getParcelableArrayListExtra("INTENT_STICKERS") != null) {
      for (ClipSnapshot model : intent
          .<ClipSnapshot>getParcelableArrayListExtra("INTENT_STICKERS")) {
        StickerOverlay s = new StickerOverlay(model.getLabel(), 0);
        copyItemProperties(s, model);
        stickers.add(s);
      }
    } else {
      Logger.log("BaseService", "no sticker");
    }

    texts = new ArrayList<>();
    if (intent.<ClipSnapshot>getParcelableArrayListExtra("INTENT_TEXTS") != null) {
      for (ClipSnapshot model : intent
          .<ClipSnapshot>getParcelableArrayListExtra("INTENT_TEXTS")) {
        TextOverlay s = new TextOverlay(model.getLabel(), "");
        copyItemProperties(s, model);
        texts.add(s);
      }
    }
  }

  @Override public void onViewportChanged(float width, float height) {
  }

  @Override public void prepare() {
    // Relies on initParams having already filled both lists.
    for (ZoomablePageView sticker : stickers) {
      ((EditableOverlay) sticker).init();
      // init such position
      sticker.onSurfaceChanged(videoWidth, videoHeight);
      sticker.resizeView(videoWidth, videoHeight);
    }
    for (ZoomablePageView text : texts) {
      ((EditableOverlay) text).init();
      // init such position
      text.onSurfaceChanged(videoWidth, videoHeight);
      text.resizeView(videoWidth, videoHeight);
    }
  }

  protected void doProcess() throws Exception {
    throw new AbstractMethodError();
  }

  /**
   * Pan is the model's panX or panY divided by its view size, scaled to the video size. For
   * example, panX 0.25, viewWidth 0.5 and videoWidth 1280 give panX 640. The item must also be a
   * ClipParams, or the casts at the end throw ClassCastException.
   */
  private void copyItemProperties(ZoomablePageView item, ClipSnapshot model) {
    float cX = model.getViewWidth();
    float cY = model.getViewHeight();
    item.setViewWidth(videoWidth);
    item.setViewHeight(videoHeight);
    item.setPanX(model.getPanX() / cX * videoWidth);
    item.setPanY(model.getPanY() / cY * videoHeight);
    item.setZoom(model.getZoom());
    item.setFirstFrame(false);
    item.setContentWidth(model.getContentWidth());
    item.setContentHeight(model.getContentHeight());
    item.setRotation(model.getRotation());
    item.setScaleX(model.getScaleX());
    item.setScaleY(model.getScaleY());
    ((ClipParams) item).setStartTime(model.getStartTime());
    ((ClipParams) item).setEndTime(model.getEndTime());
  }

  @Override protected void onProcessFinished() {
  }

  protected Class getServiceClass(int application) {
    throw new AbstractMethodError();
  }

}
