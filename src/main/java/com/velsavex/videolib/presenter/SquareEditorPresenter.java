/*
 * Adds nothing to GridEditorPresenter; the constructor only passes the editor activity on.
 */
package com.velsavex.videolib.presenter;

import app.activity.EditorActivity;
import app.presenter.GridEditorPresenter;

/**
 * The square photo editor.
 */
public class SquareEditorPresenter extends GridEditorPresenter {

    public SquareEditorPresenter(EditorActivity activity) {
        super(activity);
    }
}
