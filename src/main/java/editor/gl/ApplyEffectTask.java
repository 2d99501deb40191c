/*
 * Queued on the GL thread: it gives the shape overlay a new effect and redraws, and any exception
 * is only printed.
 */
package editor.gl;

import android.media.effect.Effect;

class ApplyEffectTask implements Runnable {
  final ShapeGLSV view;
	final Effect effect;

  ApplyEffectTask(ShapeGLSV view, Effect effect) {
    this.view = view;
		this.effect = effect;
  }

	@Override
	public void run() {
		try {
			view.shapeOverlay.setEffect(effect);
			view.requestRender();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
