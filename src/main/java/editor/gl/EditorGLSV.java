/*
 * Adds a plain integer to the collage for the cell being edited. The value is stored and returned
 * as given, starts at 0, and is never checked against the ids of any cell.
 */
package editor.gl;

import android.content.Context;

import app.blend.callback.BlendListener;

/**
 * The free collage: a collage whose cell being edited is known by id, so the edited picture can
 * be matched back to it.
 */
public class EditorGLSV extends CollageGLSV {
    private int curOverlayId;

    public EditorGLSV(Context context, BlendListener listener, StringBuilder trace) {
        super(context, listener, trace);
    }

    public int getCurOverlayId() {
        return curOverlayId;
    }

    public void setCurOverlayId(int curOverlayId) {
        this.curOverlayId = curOverlayId;
    }
}
