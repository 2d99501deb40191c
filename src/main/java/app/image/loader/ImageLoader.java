/*
 * Loads bitmaps into ImageViews in the background, from a decoded file, a sized thumbnail or a
 * cached video frame. Each load puts a LoadingDrawable with a placeholder bitmap into the view,
 * and that drawable weakly points at the ImageLoadTask. A later call can therefore find the
 * running load, skipping it if the key matches or cancelling it otherwise. Tasks pass through
 * SerialExecutor, which hands them one at a time to a thread pool, and a finished task sets its
 * bitmap only if the view still points at it.
 */
package app.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.photo.Logger;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.ImageUtils;
import com.velsavex.corephoto.support.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors the pool keeps 5 core threads and may grow to 9. Only SerialExecutor feeds
     * it, so at most one task from this class runs at a time.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<>(128);

    private static final ThreadFactory THREAD_FACTORY = new LoaderThreadFactory();

    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
            POOL_QUEUE, THREAD_FACTORY);

    public static void loadVideo(Context context, String path, ImageView imageView, Bitmap bitmap, BitmapFactory.Options options) {

        if (!cancelPreviousLoad(path, imageView)) {

            ImageLoadTask task = new ImageLoadTask(imageView, path);

            imageView.setImageDrawable(new LoadingDrawable(context.getResources(), bitmap, task));

            // Type 3 puts the Context before the path, matching the order doInBackground reads for
            // video frames.
            executeTask(task, 3, context, path, options);
        }
    }

    public static void loadImage(Context context, String path, ImageView imageView, Bitmap bitmap, BitmapFactory.Options options) {

        if (!cancelPreviousLoad(path, imageView)) {

            ImageLoadTask task = new ImageLoadTask(imageView, path);

            imageView.setImageDrawable(new LoadingDrawable(context.getResources(), bitmap, task));

            // Type 1 passes the path and options for BitmapFactory.decodeFile.
            executeTask(task, 1, path, options);
        }
    }


    /**
     * Looks for the task on the view's drawable first, then on its tag. Returns null once the
     * drawable is replaced by a loaded bitmap or the weak task reference is cleared.
     */
    private static ImageLoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LoadingDrawable) {
                LoadingDrawable loadingDrawable = (LoadingDrawable) drawable;
                return loadingDrawable.getTask();
            } else if (imageView.getTag() != null && imageView.getTag() instanceof LoadingDrawable) {
                return ((LoadingDrawable) imageView.getTag()).getTask();
            }
        }
        return null;
    }

    public static void loadThumbnail(Context context, String path, ImageView imageView, Bitmap bitmap, int thumbnailSize) {
        if (!cancelPreviousLoad(path, imageView)) {

            ImageLoadTask task = new ImageLoadTask(imageView, path);

            imageView.setImageDrawable(new LoadingDrawable(context.getResources(), bitmap, task));

            // Type 2 passes the path and the requested thumbnail size.
            executeTask(task, 2, path, thumbnailSize);
        }
    }

    private static Bitmap loadVideoThumbnail(Context context, String path) {

        // Expects a '.' after the last '/'; for example "/dcim/clip.mp4" gives the cache file
        // "<cacheDir>/.clip_<path hash>_<modified time>.jpg".
        String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));


        // The whole path and the file's time tell apart same-named videos and a replaced file.
        String cacheName = name + "_" + Integer.toHexString(path.hashCode()) + "_" + new File(path).lastModified() + ".jpg";

        // Hidden file in the cache dir named after the video
        String cachePath = context.getCacheDir() + "/." + cacheName;

        Bitmap bitmap = null;
        // A cached file is read first so the video need not be decoded again.
        if (new File(cachePath).exists()) {

            bitmap = ImageUtils.readFileBitmap(cachePath, 1);
        }

        // Also reached when the cache file exists but fails to decode; a new frame is then taken
        // and saved to the same path.
        if (bitmap == null) {
            try {

                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);

                if (ToastUtils.getInstance() != null) {
                    ToastUtils.getInstance().saveBitmap(bitmap, cachePath);

                } else {
                    Logger.log("MyAsyncImageLoader", "PhotoAppUtils.getInstance() == null ");
                }

                // Returns the copy read back from the saved file rather than the frame just taken.
                bitmap = ImageUtils.readFileBitmap(cachePath, 1);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        return bitmap;
    }


    private static class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewRef;

        Object key;

        ImageLoadTask(ImageView imageView, Object key) {
            imageViewRef = new WeakReference<>(imageView);
            this.key = key;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A cancelled task never touches the view, even if it finished decoding.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef.get() != null && bitmap != null) {

                ImageView imageView = imageViewRef.get();
                ImageLoadTask loadTask = getLoadTask(imageView);

                // Only set the bitmap if the view has not been reused for another load
                if (this == loadTask) {


                    imageView.setImageBitmap(bitmap);

                }
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            Bitmap bitmap = null;

            // A task cancelled before it starts skips decoding entirely.
            if (isCancelled()) {
                bitmap = null;
            } else {

                // params[0]: 1 = decode file, 2 = thumbnail of given size, 3 = video frame
                int type = (Integer) params[0];

                switch (type) {

                    case 1:
                        bitmap = BitmapFactory.decodeFile((String) params[1],
                                (BitmapFactory.Options) params[2]);

                        break;

                    case 2:
                        bitmap = ToastUtils.getInstance().readThumbnail((String) params[1], (Integer) params[2]);
                        break;

                    case 3:

                        Context context = (Context) params[1];

                        bitmap = loadVideoThumbnail(context, (String) params[2]);

                        break;

                    default:
                        bitmap = null;
                        break;

                }


            }

            return bitmap;
        }
    }


    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            // The wrapper logs any Exception and calls scheduleNext in finally, so one failing
            // task does not stall the queue.
            tasks.offer(() -> {
                try {
                    r.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } finally {
                    scheduleNext();
                }
            });
            // active is null only when nothing is running, so only an idle executor starts the
            // next task here; otherwise the finishing task does.
            if (active == null) {
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            // Polling and assigning active in one step sets it to null when the queue empties,
            // which lets the next execute call restart the chain.
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    // Returns true if the view is already loading the same key; otherwise cancels the old load
    private static boolean cancelPreviousLoad(Object key, ImageView imageView) {
        ImageLoadTask loadTask = getLoadTask(imageView);

        if (loadTask != null) {
            // Compares keys with equals; every caller uses the path string as key, so a repeat
            // request for the same path keeps its running load.
            boolean keyEqual = loadTask.key.equals(key);

            if (!keyEqual) {
                // The old task is cancelled, and the caller then gives the view a new
                // LoadingDrawable, so a late result from the old task no longer matches.
                loadTask.cancel(true);
            } else {
                return true;
            }
        }

        return false;
    }

    private static class LoadingDrawable extends BitmapDrawable {
        private final WeakReference<ImageLoadTask> taskRef;

        LoadingDrawable(Resources res, Bitmap bitmap, ImageLoadTask task) {
            super(res, bitmap);
            // A weak reference, so the placeholder drawable does not keep a finished task alive.
            taskRef = new WeakReference<>(task);
        }

        ImageLoadTask getTask() {
            return taskRef.get();
        }

    }


    private static void executeTask(AsyncTask<Object, Void, Bitmap> loadTask, Object... params) {

        // Every load goes through the serial executor, never straight to the pool.
        loadTask.executeOnExecutor(SERIAL_EXECUTOR, params);
    }
}
