/*
 * BaseCameraActivity subclass whose createPresenter installs one SquarePresenter as both presenter
 * and controller.
 */
package app.photo;

import app.activity.BaseCameraActivity;
import app.presenter.SquarePresenter;

public class SquareEditorActivity extends BaseCameraActivity {

    @Override
    protected void createPresenter() {
        presenter = new SquarePresenter(this);
        controller = presenter;
    }

}
