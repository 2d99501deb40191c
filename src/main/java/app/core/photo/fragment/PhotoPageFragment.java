/*
 * Builds a grid with one page of the host's template list and sends taps back to the host. The
 * page is a subList view of the list, from the start index to the start index plus
 * getItemsPerPage, clamped to the end of the list. The adapter asks the host to load each
 * thumbnail into a recycled or newly inflated item view.
 */
package app.core.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.blend.item.BlendItem;
import app.photo.TemplateActivity;
import com.velsavex.squarevideo.R;

import java.util.List;

/**
 * One page of template thumbnails in six columns: the host's items from INTENT_START_INDEX, at most
 * a page of them, grid items for INTENT_LAYOUT_TYPE 1 and classic ones for 2. A tap opens the
 * template through the host, which must be a TemplateActivity.
 */
public class PhotoPageFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TemplateActivity host = (TemplateActivity) getActivity();
        int start = getArguments().getInt("INTENT_START_INDEX");
        // Any layout type other than 1 takes the classic items.
        List<BlendItem> items = getArguments().getInt("INTENT_LAYOUT_TYPE") == 1 ? host.getGridItems() : host.getClassicItems();
        // Example: with 30 items, start 24 and 12 per page, the page shows items 24 to 29. The
        // start must not exceed the list size, or subList throws.
        items = items.subList(start, Math.min(items.size(), start + host.getItemsPerPage()));

        GridView grid = (GridView) inflater.inflate(R.layout.frag_photo_page, container, false);
        // Resource id 0 is passed because getView inflates its own item layout and never uses the
        // adapter's.
        grid.setAdapter(new ArrayAdapter<BlendItem>(host, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view when the grid offers one.
                View view = convertView != null ? convertView : inflater.inflate(R.layout.item_template, parent, false);
                host.loadThumbnail(view.findViewById(R.id.item_template_iv), getItem(position));
                return view;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    /**
     * The grid's item at the tapped position is a BlendItem of this page, and it is handed to the
     * host as the template to open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((TemplateActivity) getActivity()).openTemplate((BlendItem) parent.getItemAtPosition(position));
    }
}
