/*
 * Adds nothing to EditorOperation; it keeps the base class's view, menus and mode.
 */
package app.photo.presenter;

import app.activity.EditorActivity;
import app.editor.ui.EditorOperation;

/**
 * The effects editor of one photo, as a collage cell opens it.
 */
public class CollagePresenter extends EditorOperation {

    public CollagePresenter(EditorActivity activity) {
        super(activity);
    }
}
