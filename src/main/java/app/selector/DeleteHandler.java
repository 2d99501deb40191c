/*
 * Carries out a confirmed deletion for the video player. On the positive button it deletes the
 * player's file, shows the busy layer and requests a media scan of the old path. It then flags the
 * gallery to refresh and finishes the player.
 */
package app.selector;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import app.photo.GalleryActivity;
import com.velsavex.corephoto.support.ToastUtils;

class DeleteHandler extends Handler {
    final VideoPlayerActivity activity;

    DeleteHandler(VideoPlayerActivity videoPlayerActivity) {
        activity = videoPlayerActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case Dialog.BUTTON_POSITIVE:
                if (activity.videoFile == null) {
                    return;
                }
                String path = activity.videoFile.getAbsolutePath();
                // If the delete fails, the player stays open and nothing is shown. A null file
                // ends the handler before any work.
                boolean deleted = activity.videoFile.delete();
                if (deleted) {
                    activity.showBusyLayer();
                    ToastUtils.scanFile(activity, path,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    GalleryActivity.refreshOnResume = true;
                    activity.finish();
                }
                break;
            default:
        }
    }
}
