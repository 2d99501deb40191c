/*
 * Supplies EditorActivity with a SplitEditorPresenter, keeping the same instance as both presenter
 * and controller.
 */
package app.photo;

import app.activity.EditorActivity;
import app.presenter.SplitEditorPresenter;

/**
 * Editor activity backed by a {@link SplitEditorPresenter}.
 */
public class SplitEditorActivity extends EditorActivity {

    @Override
    protected void createPresenter() {
        presenter = new SplitEditorPresenter(this);
        controller = presenter;
    }
}
