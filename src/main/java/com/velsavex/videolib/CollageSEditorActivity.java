package com.velsavex.videolib;

import app.photo.ResultActivity;

import com.velsavex.videolib.presenter.collage.CollageSEditorPresenter;

public class CollageSEditorActivity extends ResultActivity {

  /**
   * presenter and controller hold the same CollageSEditorPresenter instance.
   */
  @Override
  protected void createPresenter() {
    presenter = new CollageSEditorPresenter(this);
    controller = presenter;
  }
}
