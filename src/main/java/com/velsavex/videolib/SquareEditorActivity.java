package com.velsavex.videolib;

import app.photo.GridEditorActivity;

import com.velsavex.videolib.presenter.SquareEditorPresenter;

public class SquareEditorActivity
        extends GridEditorActivity {

    /**
     * presenter and basePresenter hold the same SquareEditorPresenter instance.
     */
    @Override
    protected void createPresenter() {
        presenter = new SquareEditorPresenter(this);
        basePresenter = presenter;
    }
}
