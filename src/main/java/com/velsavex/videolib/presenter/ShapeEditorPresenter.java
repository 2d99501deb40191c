/*
 * Adds nothing to SplitEditorPresenter; the constructor only passes the editor activity on.
 */
package com.velsavex.videolib.presenter;

import app.activity.EditorActivity;
import app.presenter.SplitEditorPresenter;

/**
 * The shape photo editor.
 */
public class ShapeEditorPresenter extends SplitEditorPresenter {

    public ShapeEditorPresenter(EditorActivity activity) {
        super(activity);
    }
}
