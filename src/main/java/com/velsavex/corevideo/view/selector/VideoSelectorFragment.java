/*
 * Turns the multi-photo selector into a video selector. A CursorLoader queries every MediaStore
 * video, newest first, and onLoadFinished groups the rows into albums by bucket. createAdapter
 * swaps in VideoGridAdapter on a three-column grid, and a tapped item can be previewed in a dialog
 * with a VideoView. albums, imageLoader and onItemClickListener are inherited state shared with
 * the superclass.
 */
package com.velsavex.corevideo.view.selector;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.view.photoselector.MultiPhotoSelectorFragment;
import com.velsavex.corephoto.view.photoselector.adapter.PhotoAdapter;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corephoto.view.photoselector.model.PhotoAlbum;

import java.util.Collections;

public class VideoSelectorFragment extends MultiPhotoSelectorFragment {

    @Override
    protected int getColumnCount() {
        return 3;
    }

    @Override
    protected void showPreview(MediaItem item) {
        // The media id is appended to the external video content URI and resolved to a file path
        // for playback.
        Uri originalUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(item.id));
        String path = FileUtils.getPath(getActivity(), originalUri);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_play_video);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(lp);

        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);

        VideoView videoView = dialog.findViewById(R.id.play_vv);
        // Without a VideoView or a resolvable path the dialog stays open with nothing playing.
        if (videoView == null || path == null){
            return;
        }

        // On a playback error the dialog closes; returning false also lets VideoView show its
        // default error message.
        videoView.setOnErrorListener((mp, what, extra) -> {
            dialog.dismiss();
            return false;
        });

        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION};
        // Every row; onLoadFinished groups them into albums by bucket id.
        String selection = null;
        // Newest modification comes first, and onLoadFinished keeps this order inside each album.
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

        return new androidx.loader.content.CursorLoader(getActivity(), uri, projection, selection, null, sortOrder);
    }

    @Override
    protected PhotoAdapter createAdapter(int width) {
        return new VideoGridAdapter(imageLoader, getActivity(),
                onItemClickListener, albums, width);
    }

    @Override
    protected Uri getPhotoUri(MediaItem mediaItem) {
        // For id 42 this gives the external video content URI with /42 appended.
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(mediaItem.id));
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        Logger.log("MultiVideoSelectorFragment", "onLoadFinished()");
        // Albums are built only while the list is still empty, so a repeated load does not add the
        // same videos twice; a null list skips building.
        if (albums != null && albums.size() == 0) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                do {
                    // Rows are grouped by bucket: rows in buckets A, B, A give album A with two
                    // items and album B with one, with albums added in first-seen order.
                    int bucketId = cursor.getInt(bucketColumn);

                    PhotoAlbum album = findAlbumById(albums, bucketId);
                    if (album == null) {
                        album = new PhotoAlbum();
                        album.bucketId = bucketId;
                        album.name = cursor.getString(nameColumn);
                        albums.add(album);
                    }

                    MediaItem mediaItem = new MediaItem();
                    mediaItem.bucketId = bucketId;
                    mediaItem.id = cursor.getLong(idColumn);
                    mediaItem.mediaType = 1;
                    // Duration is read as an int, as MediaStore stores it in milliseconds.
                    mediaItem.duration = cursor.getInt(durationColumn);
                    album.addPhoto(mediaItem);
                }
                while (cursor.moveToNext());
            }
            // Sorting uses PhotoAlbum's own ordering once all rows are grouped.
            Collections.sort(albums);
        }
        // Runs on every load, including when the albums were already built.
        selectAlbumForPath();
    }
}
