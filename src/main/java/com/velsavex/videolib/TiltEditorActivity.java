package com.velsavex.videolib;

import app.photo.TiltBaseActivity;

import com.velsavex.videolib.presenter.TiltEditorPresenter;

public class TiltEditorActivity extends TiltBaseActivity {

    /**
     * presenter and basePresenter hold the same TiltEditorPresenter instance.
     */
    @Override
    protected void createPresenter() {
        presenter = new TiltEditorPresenter(this);
        basePresenter = presenter;
    }

}
