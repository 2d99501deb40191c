/*
 * Drives one RecyclerView in two modes chosen by openAlbumIndex: -1 lists the albums, and any
 * other value lists that album's items. Count, view type and binding all read that one field, so
 * every change must be followed by notifyDataSetChanged. closeAlbum does this itself, while
 * setOpenAlbumIndex leaves it to the caller. Rows, cells and zoom icons all report clicks to the
 * single listener, which tells them apart by tag and view.
 */
package com.velsavex.corephoto.view.photoselector.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.loader.BaseLoadTask;
import com.velsavex.squarevideo.R;

import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corephoto.view.photoselector.model.PhotoAlbum;

import java.util.List;

/**
 * The picker's list: album rows (view type 0) while no album is open, else the open album's photos
 * as square cells (view type 1). Rows and cells carry their album or item as tag for the click
 * listener; a cell's zoom icon carries its item too.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case no thumbnails are loaded.
     */
    protected BaseLoadTask imageLoader;
    protected Context context;
    protected View.OnClickListener clickListener;
    protected List<PhotoAlbum> albums;
    protected int itemSize;
    protected int openAlbumIndex = -1;
    protected Drawable selectedBorder;
    /**
     * Applied to album titles only when their holders are created, so holders made earlier keep
     * their font. Null keeps the layout's font.
     */
    protected Typeface typeface;

    /**
     * itemSize is the side of a cell in px.
     */
    public PhotoAdapter(BaseLoadTask imageLoader, Context context, View.OnClickListener clickListener,
                        List<PhotoAlbum> albums, int itemSize, boolean unused) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.clickListener = clickListener;
        this.albums = albums;
        this.itemSize = itemSize;
    }

    public int getOpenAlbumIndex() {
        return openAlbumIndex;
    }

    /**
     * Does not refresh the list; call notifyDataSetChanged afterwards.
     */
    public void setOpenAlbumIndex(int index) {
        openAlbumIndex = index;
    }

    /**
     * Returns true when no album was open, so the caller may close; else goes back to the album
     * list and returns false.
     */
    public boolean closeAlbum() {
        if (openAlbumIndex == -1) {
            return true;
        }
        openAlbumIndex = -1;
        notifyDataSetChanged();
        return false;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setSelectedBorder(Drawable selectedBorder) {
        this.selectedBorder = selectedBorder;
    }

    @Override
    public int getItemViewType(int position) {
        return openAlbumIndex == -1 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // An open index must lie within albums, or get throws.
        return openAlbumIndex == -1 ? albums.size() : albums.get(openAlbumIndex).getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            AlbumHolder holder = new AlbumHolder(inflater.inflate(R.layout.item_selector_album, parent, false), clickListener);
            if (typeface != null) {
                holder.title.setTypeface(typeface);
            }
            return holder;
        }
        View view = inflater.inflate(R.layout.item_selector_photo, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Adds 5 px on every side, so each cell takes itemSize + 10 px. The cast holds because
        // inflating against the parent yields RecyclerView layout params.
        layoutParams.setMargins(5, 5, 5, 5);
        layoutParams.height = layoutParams.width = itemSize;
        view.setLayoutParams(layoutParams);
        MediaHolder holder = new MediaHolder(view, clickListener);
        // The badge is 30% of the cell side, for example 90 px for a 300 px cell.
        holder.badge.setWidth((int) (itemSize * 0.3));
        holder.badge.setHeight((int) (itemSize * 0.3));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumHolder) {
            PhotoAlbum album = albums.get(position);
            AlbumHolder albumHolder = (AlbumHolder) holder;
            albumHolder.title.setText(album.name);
            albumHolder.count.setText(String.valueOf(album.getCount()));
            if (imageLoader != null) {
                // The cover is the album's first item, so every album must hold at least one item,
                // or get throws.
                MediaItem cover = album.getItem(0);
                imageLoader.load(String.valueOf(cover.id), new Object[]{0, cover}, albumHolder.thumb);
            }
            holder.itemView.setTag(album);
        } else if (holder instanceof MediaHolder) {
            MediaItem item = albums.get(openAlbumIndex).getItem(position);
            MediaHolder mediaHolder = (MediaHolder) holder;
            // Both branches set the badge and the background because holders are reused. Otherwise
            // a cell that was once selected would keep its number and border when rebound to an
            // unpicked item.
            if (item.selectCount > 0) {
                mediaHolder.badge.setVisibility(View.VISIBLE);
                mediaHolder.badge.setText(String.valueOf(item.selectCount));
                holder.itemView.setBackground(selectedBorder);
            } else {
                mediaHolder.badge.setVisibility(View.GONE);
                holder.itemView.setBackground(null);
            }
            mediaHolder.check.setVisibility(View.VISIBLE);
            mediaHolder.check.setTag(item);
            if (imageLoader != null) {
                imageLoader.load(String.valueOf(item.id), new Object[]{0, item}, mediaHolder.thumb);
            }
            // The tag's type, PhotoAlbum or MediaItem, tells the listener which kind of row was
            // clicked.
            holder.itemView.setTag(item);
        }
    }

    public static class AlbumHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView count;
        public ImageView thumb;

        public AlbumHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            title = itemView.findViewById(R.id.item_album_title_tv);
            count = itemView.findViewById(R.id.item_album_count_tv);
            thumb = itemView.findViewById(R.id.item_thumb_iv);
            itemView.setOnClickListener(clickListener);
        }
    }

    public static class MediaHolder extends RecyclerView.ViewHolder {
        public TextView badge;
        public ImageView thumb;
        public View check;

        public MediaHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            badge = itemView.findViewById(R.id.item_count_tv);
            thumb = itemView.findViewById(R.id.item_thumb_iv);
            check = itemView.findViewById(R.id.item_zoom_iv);
            itemView.setOnClickListener(clickListener);
            // The zoom icon shares the cell's listener and tag, so the listener must tell the two
            // apart by view.
            check.setOnClickListener(clickListener);
        }
    }
}
