/*
 * Queued on the GL thread: it sets a single item on the view, then picks a split value for the
 * shape renderer by item kind and redraws.
 */
package editor.gl;

import app.filter.shape.ShapeRenderer;
import app.blend.item.BlendItem;
import app.blend.item.asset.PatternSource;

class ApplyOperationTask implements Runnable {
  final ShapeGLSV view;
  final BlendItem operation;

  ApplyOperationTask(ShapeGLSV view, BlendItem operation) {
    this.view = view;
    this.operation = operation;
  }

  @Override
  public void run() {
    view.setOperation(operation);
    // Pattern sources get a split of 0, and every other item gets 0.1.
    float split = operation instanceof PatternSource ? 0 : 0.1f;
    ((ShapeRenderer) view.primaryOverlay).setSplit(split);
    view.requestRender();
    view.blendListener.onCancel();
  }
}
