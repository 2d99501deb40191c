/*
 * Grid adapter that draws the background fragment's items list as fixed-size image cells. Each
 * cell shows the item's thumbnail, loaded from its path when there is one or taken from the item
 * otherwise, then calls the fragment's onItemBound hook.
 */
package app.video.trim;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.blend.item.BlendItem;

import com.velsavex.corephoto.support.ToastUtils;

class PhotoGridAdapter extends BaseAdapter {
    final CollageBgFragment fragment;
    final AbsListView.LayoutParams params;

    PhotoGridAdapter(CollageBgFragment collageBgFragment, AbsListView.LayoutParams layoutParams) {
        fragment = collageBgFragment;
        params = layoutParams;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before items exist.
        return fragment.items == null ? 0 : fragment.items.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is not returned here; the click handler reads the fragment's items list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // New cells are plain ImageViews with 10 px padding; recycled cells keep theirs.
            view = new ImageView(fragment.getActivity());
            view.setPadding(10, 10, 10, 10);
        }

        // Every cell gets the same square params, sized from the screen width by the fragment.
        view.setLayoutParams(params);

        // Guards against positions beyond the list's current size.
        if (position < fragment.items.size()) {
            BlendItem blendItem = fragment.items.get(position);

            ImageView imageView = (ImageView) view;
            // A thumbnail path takes priority over the item's in-memory bitmap.
            if (blendItem.getThumbnailPath() != null) {
                imageView.setImageBitmap(ToastUtils.getInstance().loadBitmap(blendItem.getThumbnailPath()));
            } else {
                imageView.setImageBitmap(blendItem.getThumbnail());
            }

            fragment.onItemBound(position, imageView);
        }

        return view;
    }
}
