/*
 * Adds nothing to ResultPresenter; the constructor only passes the editor activity on to it.
 */
package com.velsavex.videolib.presenter.collage;

import app.activity.EditorActivity;
import app.presenter.editor.ResultPresenter;

/**
 * The classic collage.
 */
public class CollageSEditorPresenter extends ResultPresenter {

    public CollageSEditorPresenter(EditorActivity activity) {
        super(activity);
    }
}
