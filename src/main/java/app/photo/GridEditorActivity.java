/*
 * Supplies EditorActivity with a GridEditorPresenter, keeping the same instance as both presenter
 * and controller.
 */
package app.photo;

import app.activity.EditorActivity;
import app.presenter.GridEditorPresenter;

/**
 * Editor activity backed by a {@link GridEditorPresenter}.
 */
public class GridEditorActivity extends EditorActivity {

    @Override
    protected void createPresenter() {
        presenter = new GridEditorPresenter(this);
        controller = presenter;
    }
}
