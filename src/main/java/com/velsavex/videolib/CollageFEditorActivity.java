package com.velsavex.videolib;

import app.photo.SelectionActivity;

import com.velsavex.videolib.presenter.collage.CollageFEditorPresenter;

public class CollageFEditorActivity extends SelectionActivity {
  /**
   * presenter and controller hold the same CollageFEditorPresenter instance.
   */
  @Override
  protected void createPresenter() {
    presenter = new CollageFEditorPresenter(this);
    controller = presenter;
  }
}
