/*
 * Feeds each animated float from a ValueAnimator into the secondary overlay's progress, then asks
 * the view to redraw.
 */
package editor.gl;

import android.animation.ValueAnimator;

class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
	final AnimatedGLSV view;

  AnimatorUpdateHandler(AnimatedGLSV view) {
    this.view = view;
  }

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
    Float value = (Float)valueAnimator.getAnimatedValue();
		view.secondaryOverlay.setProgress(value);
    view.requestRender();
	}
}
