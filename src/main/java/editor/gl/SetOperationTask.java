/*
 * Queued on the GL thread: it sets the stored background, shape and effect items on the primary
 * overlay, in that order.
 */
package editor.gl;

class SetOperationTask implements Runnable {
  final ShapeGLSV view;

  SetOperationTask(ShapeGLSV view) {
    this.view = view;
  }

	@Override
	public void run() {
		if (view.primaryOverlay != null) {
			view.primaryOverlay.setSources(view.backgroundOperation, view.shapeOperation, view.effectOperation);
			view.requestRender();
			view.blendListener.onCancel();
		}
	}
}
