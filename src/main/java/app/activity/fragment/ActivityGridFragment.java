/*
 * A grid fragment whose items come from the hosting BaseVideoEditActivity's getItems list.
 */
package app.activity.fragment;

import app.activity2.BaseVideoEditActivity;

public class ActivityGridFragment extends GridBaseFragment {
    @Override
    protected void loadItems() {
        // The host activity must be a BaseVideoEditActivity, or this cast fails.
        this.items = ((BaseVideoEditActivity) getActivity()).getItems();
    }
}
