/*
 * Adapter behind GridBaseFragment's GridView. It reads the fragment's items list directly and
 * shows each item as a square ImageView thumbnail. Highlighting is handed back to the fragment's
 * updateItemBackground, so one redraw shows the current selection.
 */
package app.activity.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.blend.item.BlendItem;

import com.velsavex.corephoto.support.ToastUtils;

class GridAdapter extends BaseAdapter {
    final GridBaseFragment grid;
    final AbsListView.LayoutParams params;

    GridAdapter(GridBaseFragment grid, AbsListView.LayoutParams params) {
        this.grid = grid;
        this.params = params;
    }

    @Override
    public int getCount() {
        // A list that is not yet loaded counts as empty rather than failing.
        return this.grid.items == null ? 0 : this.grid.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; the padding is set only when a new ImageView is
        // made.
        if (convertView == null) {
            convertView = new ImageView(this.grid.getActivity());
            convertView.setPadding(10, 10, 10, 10);
        }
        convertView.setLayoutParams(this.params);
        // Cells past the end of the list are returned without an image.
        if (position < this.grid.items.size()) {
            BlendItem blendItem = this.grid.items.get(position);
            ImageView imageView = (ImageView) convertView;
            // A stored thumbnail path wins, and its bitmap comes from ToastUtils; the item's
            // in-memory thumbnail is used only when no path is set.
            if (blendItem.getThumbnailPath() != null) {
                imageView.setImageBitmap(ToastUtils.getInstance().loadBitmap(blendItem.getThumbnailPath()));
            } else {
                imageView.setImageBitmap(blendItem.getThumbnail());
            }
            this.grid.updateItemBackground(position, imageView);
        }
        return convertView;
    }
}
