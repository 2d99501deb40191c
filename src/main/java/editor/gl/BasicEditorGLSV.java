/*
 * Editor view that turns each given path into an EditableOverlay and uses the first overlay in the
 * list as the primary one.
 */
package editor.gl;

import android.content.Context;

import editor.gl.BaseOverlayGLSV;
import app.blend.callback.BlendListener;
import app.blend.source.EditableOverlay;

public class BasicEditorGLSV extends BaseOverlayGLSV {
	public BasicEditorGLSV(Context context, BlendListener listener, StringBuilder trace) {
		super(context, listener, trace);
	}

	/**
	 * @param paths
	 *            one or more resource identifiers
	 */
	@Override
	public void addOverlays(String... paths) {
		if (paths != null) {
			for (String path : paths) {
				EditableOverlay overlay = new EditableOverlay(path, 0, 0, 1);
				overlays.add(overlay);
			}
			// The paths array must be non-empty, or an empty list throws here; index 0 is the
			// first overlay in the whole list, which may come from an earlier call.
			primaryOverlay = (EditableOverlay) overlays.get(0);
		}
	}
}
