package com.velsavex.videolib;

import app.photo.CollageHost;

import com.velsavex.videolib.presenter.FiltersEditorPresenter;

public class FiltersEditorActivity
        extends CollageHost {

    /**
     * presenter and controller hold the same FiltersEditorPresenter instance.
     */
    @Override
    protected void createPresenter() {
        presenter = new FiltersEditorPresenter(this);
        controller = presenter;
    }
}
