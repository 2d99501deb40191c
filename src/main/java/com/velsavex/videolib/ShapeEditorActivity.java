package com.velsavex.videolib;

import app.photo.SplitEditorActivity;

import com.velsavex.videolib.presenter.ShapeEditorPresenter;

public class ShapeEditorActivity extends SplitEditorActivity {

    /**
     * presenter and controller hold the same ShapeEditorPresenter instance.
     */
    @Override
    protected void createPresenter() {
        presenter = new ShapeEditorPresenter(this);
        controller = presenter;
    }
}
