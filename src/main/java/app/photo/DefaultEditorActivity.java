/*
 * Supplies EditorActivity with a DefaultEditorPresenter, keeping the same instance as both
 * presenter and controller.
 */
package app.photo;

import app.activity.EditorActivity;
import app.presenter.DefaultEditorPresenter;

/**
 * Editor activity backed by a {@link DefaultEditorPresenter}.
 */
public class DefaultEditorActivity extends EditorActivity {

    @Override
    protected void createPresenter() {
        presenter = new DefaultEditorPresenter(this);
        controller = presenter;
    }
}
