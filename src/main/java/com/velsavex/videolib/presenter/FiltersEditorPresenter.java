/*
 * Adds nothing to CollagePresenter; the constructor only passes the editor activity on to it.
 */
package com.velsavex.videolib.presenter;

import app.activity.EditorActivity;
import app.photo.presenter.CollagePresenter;

/**
 * The effects editor of a collage cell (the class R.string.activity_collage_editor names).
 */
public class FiltersEditorPresenter extends CollagePresenter {

    public FiltersEditorPresenter(EditorActivity activity) {
        super(activity);
    }
}
