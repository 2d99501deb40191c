/*
 * Differs from EditorOperation only in its view, a BasicEditorGLSV given the activity, this
 * presenter and the debug log.
 */
package app.presenter;

import app.activity.EditorActivity;
import app.editor.ui.EditorOperation;
import editor.gl.BaseGLSV;
import editor.gl.BasicEditorGLSV;

/**
 * The basic photo editor: the photo with effects and textures.
 */
public class BasicPresenter extends EditorOperation {

    public BasicPresenter(EditorActivity activity) {
        super(activity);
    }

    @Override
    protected BaseGLSV createSurfaceView() {
        return new BasicEditorGLSV(activity, this, debugLog);
    }
}
