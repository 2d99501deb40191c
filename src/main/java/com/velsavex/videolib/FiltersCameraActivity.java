/*
 * Reuses app.photo.SquareEditorActivity's screen but installs a FiltersCameraPresenter through
 * createPresenter; nothing else changes.
 */
package com.velsavex.videolib;

import app.photo.SquareEditorActivity;

import com.velsavex.videolib.presenter.FiltersCameraPresenter;

public class FiltersCameraActivity
        extends SquareEditorActivity {
    /**
     * presenter and controller hold the same FiltersCameraPresenter instance.
     */
    @Override
    protected void createPresenter() {
        presenter = new FiltersCameraPresenter(this);
        controller = presenter;
    }
}
