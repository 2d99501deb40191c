/*
 * Queued on the GL thread: it sets a single item as the background filter's source, redraws and
 * calls onCancel.
 */
package editor.gl;

import app.blend.item.BlendItem;

class SetCascadeOperationTask implements Runnable {
  final SquareGLSV view;
  final BlendItem operation;

  SetCascadeOperationTask(SquareGLSV view, BlendItem operation) {
    this.view = view;
    this.operation = operation;
  }

  @Override
  public void run() {
    view.filter.setSources(operation);
    view.requestRender();
    view.blendListener.onCancel();
  }
}
