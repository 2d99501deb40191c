/*
 * Feeds the strip's BlendItem list to a list widget as padded ImageViews, reusing recycled views.
 * A thumbnail is loaded from the item's path when it has one; otherwise the item's own bitmap is
 * shown.
 */
package app.editor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.blend.item.BlendItem;

import com.velsavex.corephoto.support.ImageUtils;
import com.velsavex.corephoto.support.ToastUtils;

/**
 * Adapter for the strip's thumbnail list; the selected item gets the strip's selection background.
 */
class ThumbnailAdapter extends BaseAdapter {
    final ThumbnailStrip strip;
    final AbsListView.LayoutParams itemParams;
    ThumbnailAdapter(ThumbnailStrip s, AbsListView.LayoutParams params) {
        this.strip = s; this.itemParams = params;
    }
    /**
     * A null item list counts as empty, so the widget asks for no views.
     */
    @Override public int getCount() { return strip.items == null ? 0 : strip.items.size(); }
    @Override public Object getItem(int position) { return null; }
    /**
     * Row positions serve as item ids.
     */
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly created views get padding, and recycled views keep the padding they were
        // given when created.
        if (convertView == null) {
            ImageView item = new ImageView(strip.context);
            item.setPadding(strip.itemPadding, strip.itemPadding, strip.itemPadding, strip.itemPadding);
            convertView = item;
        }
        // Layout params are applied to every view, new or reused, so all items share the same
        // sizing.
        convertView.setLayoutParams(itemParams);
        if (position < strip.items.size()) {
            BlendItem item = strip.items.get(position);
            ImageView iv = (ImageView)convertView;
            ImageUtils.recycleDrawable(iv.getBackground());
            // A stored thumbnail path takes priority over the in-memory bitmap.
            if (item.getThumbnailPath() != null)
                iv.setImageBitmap(ToastUtils.getInstance().loadBitmap(item.getThumbnailPath()));
            else
                iv.setImageBitmap(item.getThumbnail());
            // A reused view may still carry an earlier selection background, so non-selected rows
            // clear it explicitly.
            if (position == strip.selectedIndex)
                iv.setBackgroundDrawable(strip.selectedBackground);
            else
                iv.setBackgroundDrawable(null);
        }
        return convertView;
    }
}
