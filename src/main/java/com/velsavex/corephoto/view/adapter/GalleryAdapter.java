/*
 * List adapter for a grid of photo thumbnails mixed with native ad entries. getView picks a
 * binding by item type. Ads get an ad layout filled through NativeAdViewBinder, and existing .jpg
 * files get a photo cell loaded by ImageLoader with a shared placeholder and decode options. Any
 * other File entry is deleted from disk and shown as an empty photo cell. Each binding reuses
 * convertView only when its tag holds the matching holder type, and binding waits until
 * setThumbHeight has set a non-zero height.
 */
package com.velsavex.corephoto.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.photo.CorePhotoApp;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.ads.nativead.NativeAdHolder;
import app.ads.nativead.NativeAdViewBinder;
import app.image.loader.ImageLoader;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * Mixed list of ad objects and File entries; getView branches on instanceof.
     */
    protected List<Object> items;
    protected int thumbHeight;
    protected BitmapFactory.Options decodeOptions;

    protected Bitmap placeholder;

    public GalleryAdapter(Activity context, List<Object> items) {
        this.activity = context;
        this.items = items;
        decodeOptions = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and drops alpha, halving thumbnail memory.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Sample size 2 decodes at half width and height, a quarter of the pixels, and 4 gives a
        // sixteenth. Lists of six or fewer items, or devices with large memory, get 2, and the
        // item count is read only here.
        decodeOptions.inSampleSize = CorePhotoApp.hasLargeMemory(context) || items.size() <= 6 ? 2 : 4;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_empty_photo);
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof NativeAd) {
            return bindAdView(convertView, parent, (NativeAd) item);
        } else if (item instanceof File && isPhotoFile((File) item)) {
            return bindPhotoView(convertView, parent, (File) item);
        }
        // Files that are not readable photos are removed and shown as an empty item
        if (item instanceof File) {
            // Deletion only touches disk; the entry stays in items, so this branch runs again for
            // that position.
            if (((File) item).delete()) {
                Logger.log("GalleryAdapter", "delete file");
            }
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_photo, parent, false);
        }
        return convertView;
    }

    private boolean isPhotoFile(File file) {
        // Only a case-sensitive .jpg suffix counts, so .JPG or .png files fall through to the
        // delete branch.
        return file.exists() && file.getName().endsWith(".jpg");
    }

    private View bindAdView(View convertView, ViewGroup parent, NativeAd ad) {
        NativeAdHolder holder;
        // A recycled cell is reused only if it was built as an ad cell; a photo cell passed in is
        // replaced.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof NativeAdHolder)) {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_photo_ads, parent, false);
            holder = new NativeAdHolder();
            holder.titleView = convertView.findViewById(R.id.native_ad_title);
            holder.socialContextView = convertView.findViewById(R.id.native_ad_social_context);
            holder.callToActionView = convertView.findViewById(R.id.native_ad_call_to_action);
            holder.mediaView = convertView.findViewById(R.id.native_ad_media);
            holder.adChoicesContainer = convertView.findViewById(R.id.ad_choices_container);
            // The inflated root must itself be a NativeAdLayout.
            holder.adLayout = (NativeAdLayout) convertView;
            convertView.setTag(holder);
        } else {
            holder = (NativeAdHolder) convertView.getTag();
        }
        // Set layout params
        if (thumbHeight != 0 && convertView.getLayoutParams() != null) {
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (layoutParams != null && layoutParams.height != thumbHeight) {
                layoutParams.height = thumbHeight;
                convertView.setLayoutParams(layoutParams);
            }
            // Bind ad then
            NativeAdViewBinder.bind(activity.getApplication(), ad, holder, thumbHeight);
        }
        return convertView;
    }

    private View bindPhotoView(View convertView, ViewGroup parent, File file) {
        PhotoHolder holder;
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PhotoHolder)) {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_photo, parent, false);
            holder = new PhotoHolder();
            holder.image = convertView.findViewById(R.id.photo_iv);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        // Set layout params
        if (thumbHeight != 0 && convertView.getLayoutParams() != null) {
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (layoutParams != null && layoutParams.height != thumbHeight) {
                layoutParams.height = thumbHeight;
                convertView.setLayoutParams(layoutParams);
            }
            // Load image
            ImageLoader.loadImage(activity.getApplication(), file.getAbsolutePath(), holder.image, placeholder, decodeOptions);
        }
        return convertView;
    }

    /**
     * View lookup cached in the cell's tag.
     */
    static class PhotoHolder {
        ImageView image;
    }
}
