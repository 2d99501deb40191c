/*
 * Differs from EditorOperation only in its view, an AnimatedGLSV given the activity, this
 * presenter and the debug log.
 */
package app.presenter;

import app.activity.EditorActivity;
import app.editor.ui.EditorOperation;
import editor.gl.AnimatedGLSV;
import editor.gl.BaseGLSV;

/**
 * The default photo editor: a newly picked effect fades in over the photo.
 */
public class DefaultEditorPresenter extends EditorOperation {

    public DefaultEditorPresenter(EditorActivity activity) {
        super(activity);
    }

    @Override
    protected BaseGLSV createSurfaceView() {
        return new AnimatedGLSV(activity, this, debugLog);
    }
}
