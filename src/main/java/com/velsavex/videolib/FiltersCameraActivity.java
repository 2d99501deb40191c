package com.velsavex.videolib;

import app.photo.CameraActivity;

import com.velsavex.videolib.presenter.FiltersCameraPresenter;

public class FiltersCameraActivity
        extends CameraActivity {
    /**
     * presenter and basePresenter hold the same FiltersCameraPresenter instance.
     */
    @Override
    protected void createPresenter() {
        presenter = new FiltersCameraPresenter(this);
        basePresenter = presenter;
    }
}
