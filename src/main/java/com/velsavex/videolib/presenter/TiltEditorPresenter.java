/*
 * DefaultEditorPresenter whose only change is getMode, which always reports mode 61 to the base
 * class.
 */
package com.velsavex.videolib.presenter;

import app.activity.EditorActivity;
import app.presenter.DefaultEditorPresenter;

/**
 * The tilt editor of a collage cell; its random operations are the blur editor's.
 */
public class TiltEditorPresenter extends DefaultEditorPresenter {

    public TiltEditorPresenter(EditorActivity activity) {
        super(activity);
    }

    @Override
    protected int getMode() {
        return 61;
    }
}
