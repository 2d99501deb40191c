/*
 * Reuses the photo selector's grid for videos: PhotoAdapter builds the album rows, while media
 * cells use a video layout that adds a duration label. onCreateViewHolder chooses the holder by
 * view type. onBindViewHolder fills it from albums, using openAlbumIndex to find the album whose
 * items are shown; albums, openAlbumIndex, imageLoader, itemSize and selectedBorder come from the
 * superclass.
 */
package com.velsavex.corevideo.view.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.loader.BaseLoadTask;
import com.velsavex.squarevideo.R;
import app.selector.storage.AppStorage;

import com.velsavex.corephoto.view.photoselector.adapter.PhotoAdapter;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corephoto.view.photoselector.model.PhotoAlbum;

import java.util.List;

public class VideoGridAdapter extends PhotoAdapter {

    VideoGridAdapter(BaseLoadTask imageLoader, Context context, View.OnClickListener itemClickListener,
                      List<PhotoAlbum> albums, int itemSize) {
        super(imageLoader, context, itemClickListener, albums, itemSize, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // 0: album row, 1: media item
        if (viewType == 0) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else if (viewType == 1){
            // Cells are square at itemSize with 5-pixel margins; inflating with the parent but
            // without attaching gives RecyclerView layout params for the cast.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selector_video, parent, false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(5,5,5,5);
            layoutParams.height = layoutParams.width = itemSize;
            view.setLayoutParams(layoutParams);

            // The badge is then sized to 30 percent of the cell, so an itemSize of 300 gives a 90
            // by 90 badge.
            holder = new VideoViewHolder(view, clickListener);

            ((VideoViewHolder)holder).badge.setWidth((int) (itemSize *0.3));
            ((VideoViewHolder)holder).badge.setHeight((int) (itemSize *0.3));
        }
        // Any view type other than 0 or 1 yields null, which onBindViewHolder skips.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null){
            return;
        }

        if (holder instanceof AlbumHolder) {
            // In album mode the position indexes albums directly and the cover comes from the
            // album's first item, so each album needs at least one item.
            PhotoAlbum photoAlbum = albums.get(position);

            ((AlbumHolder) holder).title.setText(photoAlbum.name);
            ((AlbumHolder) holder).count.setText(String.valueOf(photoAlbum.getCount()));
            if (imageLoader != null) {
                imageLoader.load(String.valueOf(photoAlbum.getItem(0).id), new Object[]{1, photoAlbum.getItem(0)}, ((AlbumHolder) holder).thumb);
            }
            holder.itemView.setTag(photoAlbum);

        } else if (holder instanceof MediaHolder) {
            // In item mode the position indexes into the open album instead.
            MediaItem mediaItem = albums.get(openAlbumIndex).getItem(position);
            // Both branches set the badge and the background because recycled holders keep the
            // previous item's state.
            if (mediaItem.selectCount > 0) {
                ((MediaHolder) holder).badge.setVisibility(View.VISIBLE);
                ((MediaHolder) holder).badge.setText(String.valueOf(mediaItem.selectCount));
                holder.itemView.setBackground(selectedBorder);
            } else {
                ((MediaHolder) holder).badge.setVisibility(View.GONE);
                holder.itemView.setBackground(null);
            }

            ((VideoViewHolder) holder).check.setVisibility(View.VISIBLE);
            ((VideoViewHolder) holder).check.setTag(mediaItem);
            ((VideoViewHolder) holder).durationView.setText(AppStorage.formatDuration(mediaItem.duration));

            // The check view was just tagged with the item so its clicks can find it. The
            // VideoViewHolder casts above hold because every item cell here is created as one, and
            // the duration label shows the loader's value formatted by AppStorage.
            if (imageLoader != null) {
                imageLoader.load(String.valueOf(mediaItem.id), new Object[]{1, mediaItem}, ((MediaHolder) holder).thumb);
            }
            holder.itemView.setTag(mediaItem);
        }
    }

    private static class VideoViewHolder extends MediaHolder {
       TextView durationView;

       VideoViewHolder(View itemView, View.OnClickListener clickListener) {
           super(itemView, clickListener);
           durationView = itemView.findViewById(R.id.item_video_tv);
       }
    }
}
