/*
 * Adapts the multi-photo selector to videos. Thumbnails and preview URIs come from video media
 * ids, the grid is a VideoSelectorFragment, and the gallery button opens a system video picker. A
 * picked video is resolved to a file path and added to the grid; every other result goes to the
 * base class.
 */
package app.selector;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.photo.MultiPhotoSelectorActivity;
import app.image.loader.ThumbnailLoadTask;
import app.photo.Logger;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;
import com.velsavex.corevideo.view.selector.VideoSelectorFragment;

public class VideoSelectorActivity extends MultiPhotoSelectorActivity {

    @Override
    protected void loadThumbnail(ThumbnailLoadTask task, MediaItem mediaItem, ImageView imageView) {
        // Loads the thumbnail keyed by the media id as a string, passing 1 and the item as extra
        // arguments.
        task.load(String.valueOf(mediaItem.id), new Object[]{1, mediaItem}, imageView);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            // 1001: video picked from the gallery
            if (requestCode == 1001) {
                // After an OK result for code 1001, the method returns without calling the base
                // class, whether or not a path is found.
                final Uri videoUri = data.getData();
                if (videoUri != null) {
                    String path = FileUtils.getPath(this, videoUri);
                    Logger.debug("MultiPhotoSelectorActivity", "onActivityResult() path:" + path);
                    if (path == null) {
                        return;
                    }

                    if (gridFragment != null) {
                        // skipResumeReload is set before the path is added, and then the
                        // selection-change callback runs for the new item.
                        skipResumeReload = true;
                        gridFragment.addPaths(1, new String[]{path});
                        onSelectionChanged();
                    }
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void openGallery() {
        showProgress();
        try {
            // KitKat and later use the document picker limited to openable videos. Older versions
            // use GET_CONTENT inside a chooser. Both return with code 1001.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                startActivityForResult(intent, 1001);
            } else {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Video"), 1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void createFragment(Bundle bundle) {
        gridFragment = (VideoSelectorFragment) Fragment.instantiate(this,
                VideoSelectorFragment.class.getName(), bundle);
    }

    /**
     * 生成预览视频的路径
     */
    @Override
    protected Uri buildPhotoUri(MediaItem item) {
        // For example, id 42 gives the external video content URI with /42 appended.
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(item.id));
    }
}
