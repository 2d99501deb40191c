/*
 * Queued on the GL thread: it re-prepares the shape overlay, resizes it to the surface and
 * redraws.
 */
package editor.gl;

class ShapeRefreshTask implements Runnable {
	final ShapeGLSV view;

  ShapeRefreshTask(ShapeGLSV view) {
    this.view = view;
  }

	@Override
	public void run() {
		view.shapeOverlay.onPrepare();
		view.shapeOverlay.onSurfaceChanged((int) view.surfaceWidth, (int) view.surfaceHeight);
		view.requestRender();
	}
}
