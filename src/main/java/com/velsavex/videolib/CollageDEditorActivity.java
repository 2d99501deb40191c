package com.velsavex.videolib;

import app.photo.PickerActivity;

import com.velsavex.videolib.presenter.collage.CollageDEditorPresenter;

public class CollageDEditorActivity extends PickerActivity {

  /**
   * presenter and controller hold the same CollageDEditorPresenter instance.
   */
  @Override
  protected void createPresenter() {
    presenter = new CollageDEditorPresenter(this);
    controller = presenter;
  }
}
