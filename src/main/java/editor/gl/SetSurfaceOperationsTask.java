/*
 * Queued on the GL thread: it resets the secondary overlay, gives it the items and requests a
 * redraw.
 */
package editor.gl;

import app.blend.item.BlendItem;

class SetSurfaceOperationsTask implements Runnable {
	final AnimatedGLSV view;
	final BlendItem[] operations;

  SetSurfaceOperationsTask(AnimatedGLSV view, BlendItem[] operations) {
    this.view = view;
    this.operations = operations;
  }

	@Override
	public void run() {
		view.secondaryOverlay.reset();
		view.secondaryOverlay.setSources(operations);
		view.requestRender();
	}
}
