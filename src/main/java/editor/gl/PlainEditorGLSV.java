/*
 * Editor view that wraps each given path in an EditableOverlay and makes the first overlay in the
 * list the primary one.
 */
package editor.gl;

import android.content.Context;

import editor.gl.BaseOverlayGLSV;
import app.blend.callback.BlendListener;
import app.blend.source.EditableOverlay;

public class PlainEditorGLSV extends BaseOverlayGLSV {
	public PlainEditorGLSV(Context context, BlendListener listener, StringBuilder trace) {
		super(context, listener, trace);
	}

	@Override
	public void addOverlays(String... paths) {
		if (paths != null) {
			for (String path : paths) {
				EditableOverlay overlay = new EditableOverlay(path, 0, 0, 1);
				overlays.add(overlay);
			}
			// paths must be non-empty, or get(0) on an empty list throws.
			primaryOverlay = (EditableOverlay) overlays.get(0);
		}
	}
}
