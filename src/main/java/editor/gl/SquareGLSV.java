/*
 * Draws a cascade: a background filter fills the surface, the primary overlay is drawn
 * cascadeCount times into viewports that shrink toward the centre, and a pass-through secondary
 * overlay is drawn over the whole surface. The background filter's blur radius is what getSplitV
 * and setSplitV read and write.
 */
package editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import editor.gl.BaseOverlayGLSV;
import app.blend.callback.BlendListener;
import app.filter.gl.ImageOverlayFilter;
import app.filter.gl.PassThroughFilter;
import app.blend.source.EditableOverlay;
import app.blend.item.BlendItem;
import app.photo.Logger;

/**
 * Square Collage
 */
public class SquareGLSV extends BaseOverlayGLSV {
  EditableOverlay secondaryOverlay;
  private int cascadeCount = 1;
  private int vPadding = 0;
  private int hPadding = 0;

  public SquareGLSV(Context context, BlendListener listener, StringBuilder trace) {
    super(context, listener, trace);
  }

  public void updateCascadeCount(int count) {
    cascadeCount = count;
    // Padding is 10% per side for up to four copies, and 0.4/count above that; with 8 copies on a
    // 1000x1000 surface it is 0.05, or 50 pixels per step. It uses the current surface size and
    // requests no render.
    float padding = count > 4 ? 0.4f / count : 0.1f;
    vPadding = (int) (surfaceHeight * padding);
    hPadding = (int) (surfaceWidth * padding);
    Logger.log("CmGLSV",
        "updateCascadeCount() cascadeCount：" + count + " surHeight:" + surfaceHeight + " surWidth:"
            + surfaceWidth + " vPadding:" + vPadding + " hPadding:" + hPadding);
  }

  public int getCascadeCount() {
    return cascadeCount;
  }

  @Override
  public float getSplitV() {
    return ((ImageOverlayFilter) filter).getBlurRadius();
  }

  @Override
  public void setSplitV(float splitV) {
    this.splitV = splitV;
    ((ImageOverlayFilter) filter).setBlurRadius(splitV);
  }

  @Override
  protected void updateLayout() {
    super.updateLayout();
    filter.resize((int) surfaceWidth, (int) surfaceHeight);
  }

  @Override
  public void initRenderers() {
    filter = new ImageOverlayFilter();
    filter.init();
    secondaryOverlay = new PassThroughFilter();
    secondaryOverlay.init();

    super.initRenderers();
  }

  @Override
  public void setOperation(final BlendItem... operations) {
    blendListener.onFinish();
    // The task reads the first two items, one for the primary overlay and one for the secondary
    // overlay.
    queueEvent(new SetCascadeOperationsTask(this, operations));
  }

  @Override
  public void setOperation(final BlendItem operation, int color) {
    if (operation != null) {
      blendListener.onFinish();
      queueEvent(new SetCascadeOperationTask(this, operation));
    } else {
      // With no item, color is the filter color.
      ((ImageOverlayFilter) filter).setColor(color);
      requestRender();
    }
  }

  @Override
  protected void drawFrame() {
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
    filter.render();

    for (int i = 0; i < cascadeCount; i++) {
      // Copy i starts i padding steps in from each edge: with 50-pixel padding, copy 2 covers
      // (100, 100) to (900, 900).
      GLES20.glViewport(hPadding * i, vPadding * i, (int) surfaceWidth - hPadding * i * 2,
          (int) surfaceHeight - vPadding * i * 2);
      primaryOverlay.render();
    }
    GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
    secondaryOverlay.render();
  }

  @Override
  public void addOverlays(String... paths) {
    trace.append(" SquareEditorGLSV.addOverlays()");
    if (paths != null && paths.length > 0) {
      for (String path : paths) {
        EditableOverlay overlay = new EditableOverlay(path, 0);
        overlays.add(overlay);
      }
      // primaryOverlay is the first overlay in the whole list, which may predate this call.
      primaryOverlay = (EditableOverlay) overlays.get(0);
    }
  }

}
