/*
 * GridEditorActivity driven by a SquareEditorPresenter, installed through createPresenter;
 * MainRouterActivity opens this screen for task 103.
 */
package com.velsavex.videolib;

import app.photo.GridEditorActivity;

import com.velsavex.videolib.presenter.SquareEditorPresenter;

public class SquareEditorActivity
        extends GridEditorActivity {

    /**
     * presenter and controller hold the same SquareEditorPresenter instance.
     */
    @Override
    protected void createPresenter() {
        presenter = new SquareEditorPresenter(this);
        controller = presenter;
    }
}
