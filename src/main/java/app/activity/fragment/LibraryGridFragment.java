/*
 * A grid fragment filled with the list from OptionsFactory.createAspectRatios, loaded once in
 * onCreate.
 */
package app.activity.fragment;

import com.velsavex.corephoto.support.OptionsFactory;

public class LibraryGridFragment extends GridBaseFragment {
    @Override
    protected void loadItems() {
        this.items = OptionsFactory.createAspectRatios();
    }
}
