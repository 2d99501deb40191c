/*
 * Adds nothing to PickerPresenter; the constructor only passes the editor activity on.
 */
package com.velsavex.videolib.presenter.collage;

import app.activity.EditorActivity;
import app.presenter.editor.PickerPresenter;

/**
 * The grid collage.
 */
public class CollageDEditorPresenter extends PickerPresenter {

    public CollageDEditorPresenter(EditorActivity activity) {
        super(activity);
    }
}
