package com.velsavex.videolib;

import app.photo.DefaultEditorActivity;

import com.velsavex.videolib.presenter.TiltEditorPresenter;

public class TiltEditorActivity extends DefaultEditorActivity {

    /**
     * presenter and controller hold the same TiltEditorPresenter instance.
     */
    @Override
    protected void createPresenter() {
        presenter = new TiltEditorPresenter(this);
        controller = presenter;
    }

}
