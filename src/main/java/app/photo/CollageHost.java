/*
 * Editor activity whose presenter is a CollagePresenter bound to this activity; that same object
 * also serves as its controller.
 */
package app.photo;

import app.activity.EditorActivity;
import app.photo.presenter.CollagePresenter;

public class CollageHost extends EditorActivity {

    @Override
    protected void createPresenter() {
        presenter = new CollagePresenter(CollageHost.this);
        controller = presenter;
    }
}
