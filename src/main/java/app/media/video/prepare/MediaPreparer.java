/*
 * Goes through the items in list order on one background thread and turns each item of media type
 * 0 into a clip with an ImageVideoRecorder. A failed item is logged and the next one is tried.
 * onDone runs on that background thread, not on the caller's.
 */
package app.media.video.prepare;

import android.content.Context;

import com.velsavex.corephoto.view.photoselector.model.MediaItem;

import app.photo.Logger;
import video.recorder.ImageVideoRecorder;

import java.util.List;

/**
 * Turns the photos among picked items into video clips before a video editor gets them. Runs on
 * its own thread, one item at a time, and calls onDone there when all are through, failed or not.
 */
public class MediaPreparer {

    public static void prepare(Context context, List<MediaItem> items, Runnable onDone) {
        new Thread(() -> {
            for (int i = 0; i < items.size(); i++) {
                MediaItem item = items.get(i);
                // Items of any other type are left untouched.
                if (item.mediaType != 0) {
                    continue;
                }
                // The recorder names its cache file after the item.
                if (item.name == null) {
                    // The index keeps names apart when two items get the same millisecond.
                    item.name = "photo_" + System.currentTimeMillis() + "_" + i;
                }
                ImageVideoRecorder recorder = null;
                try {
                    // On success the item points at the new clip and counts as a video.
                    recorder = new ImageVideoRecorder(context, item);
                    recorder.startProcessing();
                } catch (Exception e) {
                    Logger.log("MediaPreparer", "prepare " + item + " failed: " + e);
                } finally {
                    // The muxer writes the file's index only when it stops.
                    if (recorder != null) {
                        recorder.stop();
                    }
                }
            }
            // Runs even when every item failed.
            onDone.run();
        }, "MediaPreparer").start();
    }
}
