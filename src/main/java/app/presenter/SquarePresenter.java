/*
 * Adds nothing to BaseCapturePresenter; it only passes on the camera activity.
 */
package app.presenter;

import app.activity.BaseCameraActivity;
import app.editor.ui.BaseCapturePresenter;

/**
 * The presenter of the photo camera.
 */
public class SquarePresenter extends BaseCapturePresenter {

    public SquarePresenter(BaseCameraActivity activity) {
        super(activity);
    }
}
