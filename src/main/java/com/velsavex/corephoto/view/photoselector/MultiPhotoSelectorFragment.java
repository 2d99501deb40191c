/*
 * Lets the user browse device images grouped into albums and pick one or several of them. A
 * CursorLoader queries MediaStore for every image, most recently modified first, and
 * onLoadFinished groups the rows into PhotoAlbum objects by bucket id, sorts them and may open the
 * album matching specificPath. The one adapter shows either the album list under the linear layout
 * manager or one album's grid under the grid layout manager; onItemClick and handleBackPressed
 * switch between them. Taps on a photo either open a full-screen preview or go through the
 * listener into selectedPhotos, and deselectPhoto reverses the count and the on-screen marks.
 * onCreate builds the adapter, layout managers and image loader that onCreateView then uses.
 */
package com.velsavex.corephoto.view.photoselector;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.CorePhotoApp;
import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.image.loader.ImageLoader;
import app.image.loader.ThumbnailLoadTask;
import app.image.cache.ThumbConfig;
import com.velsavex.corephoto.support.ImageUtils;

import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.view.photoselector.adapter.PhotoAdapter;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corephoto.view.photoselector.model.PhotoAlbum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiPhotoSelectorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Host callbacks: shouldSelect can veto a multi-pick tap before any count changes, and
     * onSelectionChanged is called only for selections made outside multi-pick mode.
     */
    public interface OnPhotoSelectListener {
        void onSelectionChanged();
        boolean shouldSelect(MediaItem photo, ThumbnailLoadTask loader);
    }

    /**
     * Passed to the adapter in createAdapter; onLoadFinished fills it only while it is empty, and
     * onDestroyView clears it so the next load rebuilds it.
     */
    protected List<PhotoAlbum> albums;
    /**
     * In multi-pick mode the same MediaItem is appended once per tap, so it can appear several
     * times; deselectPhoto removes one occurrence per call.
     */
    protected List<MediaItem> selectedPhotos;
    protected PhotoAdapter adapter;
    protected LinearLayoutManager linearLayoutManager;
    protected GridLayoutManager gridLayoutManager;
    protected RecyclerView recyclerView;
    protected ThumbnailLoadTask imageLoader;
    protected Drawable selectedBorder;
    protected OnPhotoSelectListener listener;
    /**
     * Without arguments this defaults to multi-pick; selectPhoto checks whether the value contains
     * ACTION_MULTIPLE_PICK.
     */
    private String action;
    private int screenWidth;
    private int screenHeight;
    /**
     * When set, the fragment starts in grid mode and opens the first album whose first photo's
     * file path contains this text.
     */
    private String specificPath;

    protected View.OnClickListener onItemClickListener = view -> onItemClick(view);

    /**
     * The view's tag picks the action: a PhotoAlbum opens that album only while none is open
     * (index -1), a MediaItem is previewed from the zoom view or selected otherwise, and untagged
     * views are ignored.
     */
    protected void onItemClick(View view) {
        if (view.getTag() == null) {
            return;
        }

        if ((adapter.getOpenAlbumIndex() == -1) && view.getTag() instanceof PhotoAlbum) {
            PhotoAlbum album = (PhotoAlbum) view.getTag();

            // Switching to the grid manager goes together with the adapter showing one album's
            // photos instead of the album list.
            recyclerView.setLayoutManager(gridLayoutManager);
            int openAlbumIndex = albums.indexOf(album);
            adapter.setOpenAlbumIndex(openAlbumIndex);

            adapter.notifyDataSetChanged();
            getActivity().setTitle(album.name);
            return;
        }
        // handle preview
        if (view.getTag() instanceof MediaItem) {
            if (view.getId() == R.id.item_zoom_iv) {
                showPreview((MediaItem) view.getTag());
            } else {
                // or select/unselect
                if (listener != null) selectPhoto((MediaItem) view.getTag(), view);
            }
        }
    }

    public List<MediaItem> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * Called once albums are loaded and sorted. The index i counts every album, including skipped
     * ones, so it stays equal to the album's position: with [empty A, B] and B matching, i is 1
     * and album 1 opens.
     */
    protected void selectAlbumForPath() {
        if (albums.size() == 0) {
            Toast toast = Toast.makeText(getActivity(), "No photos found in your device", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        if (specificPath != null && albums != null) {

            int i = 0;
            for (PhotoAlbum album : albums) {
                if (album == null || album.photos.size() <= 0) {
                    i++;
                    continue;
                }
                // Only each album's first photo is checked; its content URI is resolved to a file
                // path, which may be null and is then skipped.
                Uri firstPhotoUri = getPhotoUri(album.photos.get(0));
                String path = FileUtils.getPath(getActivity(), firstPhotoUri);
                if (path != null && path.contains(specificPath)) {
                    adapter.setOpenAlbumIndex(i);
                    getActivity().setTitle(album.name);
                    break;
                }
                i++;
            }
        }
        // Runs even when nothing matched, so the freshly loaded album list is displayed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ImageUtils.init();
        super.onCreate(savedInstanceState);

        // The column count sets both the grid span and each cell's width: a 1080 px wide screen
        // with 4 columns gives 1080 / 4 = 270 px cells.
        int columnCount = getColumnCount();
        gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        final int imageSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail memory.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        final ThumbConfig cacheConfig = new ThumbConfig(getActivity(), "myimageloader");
        cacheConfig.setCachePercent(0.25f);
        cacheConfig.useDiskCache = false;
        imageLoader = new ThumbnailLoadTask(getActivity(), imageSize, bitmapOptions);
        imageLoader.setLoadingImage(R.drawable.default_empty_photo);
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), cacheConfig);

        // Lists that already exist are kept; after onDestroy both are null and are rebuilt here.
        if (albums == null) {
            albums = new ArrayList<>();
        }
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }

        screenWidth = CorePhotoApp.getScreenWidth(getActivity());
        screenHeight = CorePhotoApp.getScreenHeight(getActivity());
        // Must come after imageLoader and albums are set, since createAdapter passes both to the
        // adapter.
        adapter = createAdapter(screenWidth / columnCount);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NoticiaText-Regular.ttf");
        adapter.setTypeface(tf);

        selectedBorder = getResources().getDrawable(R.drawable.selected_photo_border);
        adapter.setSelectedBorder(selectedBorder);
        Bundle bundle = getArguments();
        if (bundle != null) {
            action = bundle.getString("EXTRA_ACTION");
            specificPath = bundle.getString("EXTRA_SPECIFIC_PATH");
        } else {
            action = "ACTION_MULTIPLE_PICK";
        }

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.log("MultiPhotoSelectorFragment", "onCreateLoader()");
        // Load all photos
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final String mediaProjection[] = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.ORIENTATION};

        // Every row; onLoadFinished groups them into albums by bucket id.
        final String selection = null;
        // Create the CursorLoader for the query

        return new CursorLoader(getActivity(), uri, mediaProjection, selection, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new RecyclerView is built for each view; with specificPath it starts in grid mode to
        // match the album selectAlbumForPath opens.
        recyclerView = new RecyclerView(getActivity());
        if (specificPath != null) {
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PhotoScrollListener(this));

        // Initiate the content loader
        getLoaderManager().initLoader(0, null, this);

        return recyclerView;
    }

    /**
     * Closes the image loader and drops every shared reference, so nothing here may run after this
     * point.
     */
    @Override
    public void onDestroy() {
        Logger.log("MultiPhotoSelectorFragment", "onDestroy()");
        imageLoader.close();
        imageLoader = null;
        selectedBorder = null;
        adapter = null;
        albums = null;
        selectedPhotos = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.log("MultiPhotoSelectorFragment", "onDestroyView()");
        recyclerView = null;
        // A layout manager stays attached to the view it served, so the next view gets new ones.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), getColumnCount());
        albums.clear();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("MultiPhotoSelectorFragment", "onPause()");
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("MultiPhotoSelectorFragment", "onResume()");
        imageLoader.setExitTasksEarly(false);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener l) {
        listener = l;
    }

    /**
     * Decodes only the bounds first to choose inSampleSize, doubling it until the pixel count is
     * at most twice the screen's. Example: 4000x3000 on a 1080x1920 screen gives a limit of
     * 4,147,200; 12,000,000 exceeds it, 2000x1500 = 3,000,000 does not, so the scale is 2.
     */
    protected void showPreview(final MediaItem photo) {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(photo.id));

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        final ImageView imageView = new ImageView(getContext());
        String path = FileUtils.getPath(getContext(), uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int curHeight = options.outHeight;
        int curWidth = options.outWidth;
        int expectedSize = screenWidth * 2 * screenHeight;
        int scale = 1;
        // Halve both dimensions until the decoded image fits the expected size
        while (curHeight * curWidth > expectedSize) {
            scale = scale * 2;
            curHeight = curHeight / 2;
            curWidth = curWidth / 2;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;


        // Tapping the image or outside it closes the dialog.
        imageView.setOnClickListener(v -> dialog.cancel());
        ImageLoader.loadImage(getContext(), path,imageView, null, options );

        dialog.addContentView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }


    /**
     * Builds the content URI from the MediaStore id, e.g. id 42 gives the external images URI
     * followed by /42.
     */
    protected Uri getPhotoUri(MediaItem photo) {
    	return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(photo.id));
    }
    
    /**
     * Overridable hook; width is the per-column cell width computed in onCreate.
     */
    protected PhotoAdapter createAdapter(int width) {
        return new PhotoAdapter(imageLoader, getActivity(), onItemClickListener, albums, width, false);
    }

    /**
     * Expects a non-null listener. In multi-pick mode the listener may veto; otherwise the count
     * rises, the time is stamped, and a given view gets its count badge and border. Other modes
     * just add the item and notify the listener.
     */
    private void selectPhoto(MediaItem item, View view) {
        if (action.contains("ACTION_MULTIPLE_PICK")) {
            if (!listener.shouldSelect(item, imageLoader)) return;

            item.selectCount++;
            item.selectTime = System.currentTimeMillis();
            if (view != null) {
                TextView countView = view.findViewById(R.id.item_count_tv);
                if (!countView.isShown()) countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(item.selectCount));
                view.setBackground(selectedBorder);
            }
            selectedPhotos.add(item);

        } else {
            selectedPhotos.add(item);
            listener.onSelectionChanged();
        }
    }

    /**
     * Does nothing unless the item is selected. Each visible child bound to the same id is
     * updated: at zero its badge and border are cleared, otherwise it shows the new count. Needs
     * recyclerView, so it only works while the view exists.
     */
    public void deselectPhoto(MediaItem item) {
        if (selectedPhotos.contains(item)) {
            item.selectCount--;
            selectedPhotos.remove(item);

            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                if (view != null && view.getTag() instanceof MediaItem && ((MediaItem) view.getTag()).id == item.id) {
                    TextView countView = view.findViewById(R.id.item_count_tv);
                    if (item.selectCount == 0) {
                        countView.setVisibility(View.GONE);
                        view.setBackground(null);
                    } else {
                        countView.setText(String.valueOf(item.selectCount));
                    }

                }
            }
        }
    }

    /**
     * Restores the starting layout manager, then returns whatever adapter.closeAlbum reports, or
     * false when there is no adapter.
     */
    public boolean handleBackPressed() {
        if (recyclerView != null) {
            if (specificPath != null) {
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(linearLayoutManager);
            }
        }
        return adapter != null && adapter.closeAlbum();
    }

    /**
     * Each path becomes a MediaItem with id -1 rather than a MediaStore row, selected without a
     * view, so only counts and the list change.
     */
    public void addPaths(int type, String... paths) {
        if (paths == null) return;
        for (String path : paths) {
            MediaItem item = new MediaItem();
            item.id = -1;
            item.path = path;
            item.mediaType = type;
            selectPhoto(item, null);
        }
    }

    /**
     * Overridable; used for the grid span and to split the screen width into cells.
     */
    protected int getColumnCount() {
        return 4;
    }


    // cursor loader implementation

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger.log("MultiPhotoSelectorFragment", "onLoadFinished()");
        if (albums != null && albums.size() == 0 && data != null && data.getCount() > 0) {
            if (data.moveToFirst()) {
                int folderColumn = data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketColumn = data.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int idColumn = data.getColumnIndex(MediaStore.Images.Media._ID);
                int rotateColumn = data.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                do {
                    final int bucketId = data.getInt(bucketColumn);

                    // Linear search, so grouping costs rows times albums.
                    PhotoAlbum album = findAlbumById(albums, bucketId);

                    if (album == null) {
                        album = new PhotoAlbum();
                        album.bucketId = bucketId;
                        album.name = data.getString(folderColumn);
                        albums.add(album);
                    }

                    MediaItem photo = new MediaItem();
                    photo.bucketId = bucketId;
                    photo.id = data.getLong(idColumn);
                    photo.orientation = data.getInt(rotateColumn);
                    photo.mediaType = 0;

                    album.addPhoto(photo);
                } while (data.moveToNext());
            }
            Collections.sort(albums);
            selectAlbumForPath();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logger.log("MultiPhotoSelectorFragment", "onLoaderReset()");
    }


    /**
     * Returns the first album with that bucket id, or null so the caller creates one.
     */
    protected static PhotoAlbum findAlbumById(List<PhotoAlbum> albums, int bucketId) {
        for (PhotoAlbum album : albums) {
            if (bucketId == album.bucketId) {
                return album;
            }
        }
        return null;
    }
}
