/*
 * EditorActivity subclass whose createPresenter installs one BasicPresenter as both presenter and
 * controller.
 */
package app.photo;

import app.activity.EditorActivity;
import app.presenter.BasicPresenter;

public class BasicEditorActivity extends EditorActivity {

    @Override
    protected void createPresenter() {
        presenter =  new BasicPresenter(this);
        controller = presenter;
    }

}
