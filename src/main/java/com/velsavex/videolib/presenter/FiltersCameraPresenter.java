/*
 * Adds nothing to SquarePresenter; the constructor only passes the camera activity on.
 */
package com.velsavex.videolib.presenter;

import app.activity.BaseCameraActivity;
import app.presenter.SquarePresenter;

/**
 * The filters camera (the class R.string.activity_collage_camera names).
 */
public class FiltersCameraPresenter extends SquarePresenter {

    public FiltersCameraPresenter(BaseCameraActivity activity) {
        super(activity);
    }
}
