/*
 * Queued on the GL thread: it sets the color overlay's parameter to the blur value, redraws and
 * calls onCancel.
 */
package editor.gl;

class SetBlurTask implements Runnable {
  final ShapeGLSV view;
  final float value;

  SetBlurTask(ShapeGLSV view, float value) {
    this.view = view;
    this.value = value;
  }

  @Override
  public void run() {
    view.colorOverlay.setParam(value);
    view.requestRender();
    view.blendListener.onCancel();
  }
}
