/*
 * Queued on the GL thread: it gives the first item to the primary overlay and the second to the
 * secondary overlay, then redraws.
 */
package editor.gl;

import app.blend.item.BlendItem;

class SetCascadeOperationsTask implements Runnable {
  final SquareGLSV view;
  final BlendItem[] operations;

  SetCascadeOperationsTask(SquareGLSV view, BlendItem[] operations) {
    this.view = view;
    this.operations = operations;
  }

  @Override
  public void run() {
    if (view.primaryOverlay != null && view.secondaryOverlay != null
        && operations != null) {
			// Requires at least two items in operations.
			view.primaryOverlay.setSources(operations[0]);
			view.secondaryOverlay.setSources(operations[1]);
			view.requestRender();
			view.blendListener.onCancel();
		}
  }
}
