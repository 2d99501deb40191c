/*
 * Edits one shape image: addOverlays creates a shape overlay and a color overlay from the first
 * non-null path, and a ShapeRenderer made in initRenderers draws the result. setOperation sorts
 * each item into a background, shape or effect slot, and SetOperationTask passes all three slots
 * to the renderer on the GL thread. The renderer's split value picks the mode, and at 0.5 the
 * color overlay is drawn first and blur changes take effect.
 */
package editor.gl;

import android.content.Context;
import android.media.effect.Effect;
import android.opengl.GLES20;

import editor.gl.BaseShapeGLSV;
import app.blend.callback.BlendListener;
import app.filter.shape.ColorOverlay;
import app.filter.shape.ShapeOverlay;
import app.filter.shape.ShapeRenderer;
import app.blend.source.ZoomablePageView;
import editor.gl.gesture.GestureSource.TouchPoint;
import app.blend.item.BlendItem;
import app.blend.item.blur.BlurBackground;
import app.blend.item.asset.PatternSource;
import app.filter.shape.ShapeSource;
import app.blend.item.TextureOperation;
import app.photo.Logger;

public class ShapeGLSV extends BaseShapeGLSV {
	/**
	 * setLabel needs both overlays to exist; the other calls skip their work when shapeOverlay is
	 * null.
	 */
	ShapeOverlay shapeOverlay;
	ColorOverlay colorOverlay;
	/**
	 * Last item of each kind passed to setOperation; all three are reapplied together on every
	 * call.
	 */
	BlendItem backgroundOperation;
	BlendItem shapeOperation;
	BlendItem effectOperation;

	@Override
	public void deselectShape() {
		if (shapeOverlay != null) {
			shapeOverlay.deselect();
			requestRender();
		}
	}

	@Override
	public void selectShape() {
		if (shapeOverlay != null) {
			shapeOverlay.select();
			requestRender();
		}
	}

	public void setBlurSplitV(float splitV) {
		// The value is always stored, but the blur update is queued only while the split is 0.5.
		this.splitV = splitV;
		if (((ShapeRenderer)primaryOverlay).getSplit() == 0.5) {
			blendListener.onFinish();
			queueEvent(new SetBlurTask(this, splitV));
		}
	}

	public ShapeGLSV(Context context, BlendListener listener, StringBuilder trace) {
		super(context, listener, trace);
		// borderWidth is used as the side count passed to setSides in drawContent.
		splitV = 0.8f;
		borderWidth = 7;
	}

	@Override
	public void setOperation(final BlendItem... operations) {
		Logger.log("ShapeGLSV", " setOperation: ");
		if (operations != null) {
			// Only the first item is examined; an item of none of these kinds changes no slot, but
			// the slots are still reapplied. A non-null array must not be empty.
			if (operations[0] instanceof PatternSource || operations[0] instanceof BlurBackground) {
				backgroundOperation = operations[0];
			} else if (operations[0] instanceof ShapeSource) {
				shapeOperation = operations[0];
			} else if (operations[0] instanceof TextureOperation) {
				effectOperation = operations[0];
			}
		}
		blendListener.onFinish();
		queueEvent(new SetOperationTask(this));
	}

	@Override
	public void setOperation(final BlendItem operation, int shapeIndex) {
		if (operation != null) {
			blendListener.onFinish();
			queueEvent(new ApplyOperationTask(this, operation));
		} else {
			// With no item, shapeIndex -1 sets split 0.5, and any other index picks that shape
			// with split 1; both take effect on the caller's thread.
			if (shapeIndex == -1) {
				((ShapeRenderer)primaryOverlay).setSplit(0.5f);
			} else {
				((ShapeRenderer)primaryOverlay).setShape(shapeIndex);
				((ShapeRenderer)primaryOverlay).setSplit(1f);
			}
			requestRender();
		}
	}

	@Override
	public void refresh() {
		if (shapeOverlay != null) {
			queueEvent(new ShapeRefreshTask(this));
		}
	}

	@Override
	public void setLabel(String label) {
		shapeOverlay.setLabel(label);
		shapeOverlay.setTextureLoaded(false);
		colorOverlay.setLabel(label);
		colorOverlay.setTextureLoaded(false);
	}

	@Override
	protected void updateLayout() {
		super.updateLayout();
		primaryOverlay.resize((int) surfaceWidth, (int) surfaceHeight);
	}

	@Override
	protected ZoomablePageView pickFallback(ZoomablePageView touchedOverlay, TouchPoint touchPoint) {
		// Falls back to the shape overlay at index 0 when no overlay was touched.
		return touchedOverlay == null ? overlays.get(0) : touchedOverlay;
	}

	@Override
	public void drawOverlay() {
		overlays.get(0).render();
	}

	@Override
	protected void drawContent() {
		GLES20.glClearColor(1, 1, 1, 1);
		// The color overlay is drawn before the renderer only in the 0.5 split mode.
		if (((ShapeRenderer)primaryOverlay).getSplit() == 0.5) {
			colorOverlay.render();
		}
		((ShapeRenderer)primaryOverlay).setBorderRadius(borderRadius);
		((ShapeRenderer)primaryOverlay).setSides(borderWidth);
		((ShapeRenderer)primaryOverlay).setSplitRatio(splitV);
		primaryOverlay.render();
	}

	@Override
	public void initRenderers() {
		primaryOverlay = new ShapeRenderer("", 1);
		primaryOverlay.init();

		super.initRenderers();
	}

	@Override
	public void applyEffect(Effect effect) {
		// applyEffect runs on the GL thread and redraws, while setEffect sets the effect at once,
		// deselects the shape and requests no render.
		if (shapeOverlay != null) {
			queueEvent(new ApplyEffectTask(this, effect));
		}
	}

	@Override
	public void setEffect(Effect effect) {
		if (shapeOverlay != null) {
			shapeOverlay.setEffect(effect);
			shapeOverlay.deselect();
		}
	}

	@Override
	public void addOverlays(String... paths) {
		trace.append(" ShapeEditorGLSV.addOverlays()");
		if (paths != null) {
			for (String path : paths) {
				if (path != null) {
					shapeOverlay = new ShapeOverlay(path, 0);
					shapeOverlay.setup();
					overlays.add(shapeOverlay);

					colorOverlay = new ColorOverlay(path);
					overlays.add(colorOverlay);
					break;
				}
			}
		}
	}
}
