/*
 * A GridBaseFragment whose only change is its item source: loadItems fills the inherited items
 * list from CollageAssets.getItems(5). Creation and view building pass straight to the base class.
 */
package app.square.adjust;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.activity.fragment.GridBaseFragment;

import com.velsavex.corephoto.support.assets.CollageAssets;

public class DefaultOpsFragment extends GridBaseFragment {

    @Override
    protected void loadItems() {
        items = CollageAssets.getItems(5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
