/*
 * Adds nothing to SelectionPresenter; the constructor only passes the editor activity on to it.
 */
package com.velsavex.videolib.presenter.collage;

import app.activity.EditorActivity;
import app.presenter.editor.SelectionPresenter;

/**
 * The free collage.
 */
public class CollageFEditorPresenter extends SelectionPresenter {

    public CollageFEditorPresenter(EditorActivity activity) {
        super(activity);
    }
}
