package app.editor.ui;

import app.activity.BaseCameraActivity;

/**
 * The presenter of a camera screen. Back leaves the screen unless the presenter keeps it.
 */
public class BaseCapturePresenter extends EditorScreen {

    public BaseCapturePresenter(BaseCameraActivity activity) {
        super(activity);
    }

    @Override
    protected int getMode() {
        return 1;
    }

    public boolean handleBackPressed() {
        return true;
    }

    @Override
    public void showContent() {
    }
}
