/*
 * Base for the selectable thumbnail grids. onCreate sizes the thumbnails and loads the items once
 * through the subclass's loadItems. onCreateView attaches a single reused GridAdapter, and a tap
 * runs selectItem. The selection lives in selectedIndex; the adapter asks updateItemBackground for
 * each cell, so notifyDataSetChanged after a change moves the border.
 */
package app.activity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.blend.item.BlendItem;
import app.photo.CorePhotoApp;
import com.velsavex.squarevideo.R;

import java.util.List;

public abstract class GridBaseFragment extends Fragment {
    protected BaseAdapter adapter;
    protected List<BlendItem> items;
    /**
     * Starts at 0, so the first cell shows the border before any tap.
     */
    protected int selectedIndex;
    protected Drawable selectedDrawable;
    private int thumbSize;
    private GridSelectionListener selectionListener;

    protected abstract void loadItems();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Eight cells fit across the screen; for example, a 1080 px width gives 135 px squares.
        this.thumbSize = CorePhotoApp.getScreenWidth(getActivity()) / 8;
        // A subclass may set its own border before onCreate; the default is loaded only when none
        // was set.
        if (this.selectedDrawable == null) {
            this.selectedDrawable = getActivity().getResources().getDrawable(R.drawable.border_selected_video_op);
        }
        // Items survive view recreation, so loadItems runs only while the list is still null.
        if (this.items == null) {
            loadItems();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_grid, container, false);
        GridView gridView = view.findViewById(R.id.ops_gv);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(this.thumbSize, this.thumbSize);
        // The adapter, and the params it holds, are made on the first view creation and reused
        // after that.
        if (this.adapter == null) {
            this.adapter = new GridAdapter(this, params);
        }
        gridView.setAdapter(this.adapter);
        gridView.setOnItemClickListener((parent, itemView, position, id) -> selectItem(position));
        return view;
    }

    protected void updateItemBackground(int position, ImageView imageView) {
        if (position == this.selectedIndex) {
            imageView.setBackgroundDrawable(this.selectedDrawable);
        } else {
            imageView.setBackgroundDrawable(null);
        }
    }

    protected void selectItem(int position) {
        this.selectedIndex = position;
        if (this.selectionListener != null) {
            // The index is stored before the listener runs, so getSelectedIndex already returns
            // the new value inside the callback.
            this.selectionListener.onItemSelected(position, this.items.get(position));
        }
        // Redraws the grid so the border leaves the old cell and appears on the new one.
        this.adapter.notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectionListener(GridSelectionListener listener) {
        this.selectionListener = listener;
    }

    public interface GridSelectionListener {
        void onItemSelected(int index, BlendItem item);
    }
}
