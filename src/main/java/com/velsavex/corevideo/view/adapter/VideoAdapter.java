/*
 * Lets the gallery list show existing .mp4 files as video rows with a thumbnail, while every other
 * entry goes through GalleryAdapter.getView. getView picks the path for each position.
 * getVideoView recycles or inflates the row, sizes it to the inherited thumbHeight and has
 * ImageLoader draw the video frame.
 */
package com.velsavex.corevideo.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.image.loader.ImageLoader;
import com.velsavex.squarevideo.R;

import com.velsavex.corephoto.view.adapter.GalleryAdapter;

import java.io.File;
import java.util.List;

public class VideoAdapter extends GalleryAdapter {

    /**
     * Keeps the thumbnail view on the row's tag so that recycled rows skip findViewById.
     */
    static class ThumbHolder {
        ImageView thumb;
    }

    public VideoAdapter(Activity activity, List<Object> list) {
        super(activity, list);

    }

    /**
     * Only files that exist and whose name ends in lowercase .mp4 count, so clip.MP4 or a deleted
     * clip.mp4 falls to the gallery path.
     */
    private boolean isVideoFile(File f) {
        if (!f.exists()){
            return false;
        }
        return f.getName().endsWith(".mp4");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object obj = items.get(position);
        File f = null;
        if (obj instanceof File) {
            f = (File) obj;
            if (isVideoFile(f)) {
                return getVideoView(convertView, parent, f);
            }
        }
        //else go to super
        return super.getView(position, convertView, parent);
    }

    private View getVideoView(View convertView, ViewGroup parent, File f){
        View view = null;
        ThumbHolder holder = null;

        // Superclass rows may carry other tags, so only a ThumbHolder tag marks a reusable video
        // row; any other view is replaced by a fresh inflate instead of failing the cast.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ThumbHolder){
            view = convertView;
            holder = (ThumbHolder) view.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_video, parent, false);
            holder = new ThumbHolder();
            holder.thumb = view.findViewById(R.id.photo_iv);
            view.setTag(holder);
        }

        // Height is rewritten only when thumbHeight is set and differs, which spares a relayout;
        // the cast expects AbsListView params, as a ListView or GridView parent gives.
        if (thumbHeight != 0 && view.getLayoutParams() != null){
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
            if (layoutParams != null && layoutParams.height != thumbHeight) {
                layoutParams.height = thumbHeight;
                view.setLayoutParams(layoutParams);
            }
            ImageLoader.loadVideo(activity.getApplication(), f.getAbsolutePath(), holder.thumb,
                    placeholder, decodeOptions);
        }

        return view;
    }
}
