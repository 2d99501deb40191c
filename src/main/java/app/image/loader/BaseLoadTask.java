/*
 * load first looks in the memory cache, then keeps a running task for the same key or cancels one
 * for another key, and otherwise starts a LoadTask on the shared thread pool while the view shows
 * an AsyncDrawable of the loading bitmap. That drawable is what ties a view to its task: getTask
 * reads it back, and onPostExecute sets a bitmap only if the view's drawable still points at the
 * same task. In the background a task waits on pauseLock while work is paused, then reads the disk
 * file or calls loadBitmap, writing the result to disk and to memory. addImageCache must run
 * before load for any caching to happen.
 */
package app.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import app.image.cache.ThumbConfig;
import app.photo.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the UI thread, one task per view: a view asked for another key
 * cancels its earlier task, and a finished bitmap is set only if the view still waits for it.
 * Bitmaps are kept in a memory cache, and on disk when the cache settings ask for it. Work can be
 * paused while a list flings and told to end early while the screen is paused.
 */
public abstract class BaseLoadTask {
    private static final String TAG = "BaseLoadTask";

    protected final Resources resources;
    private Bitmap loadingBitmap;
    /**
     * Null until addImageCache; its budget and entry sizes are in kilobytes.
     */
    private LruCache<String, Bitmap> memoryCache;
    private File diskCacheDir;
    /**
     * While true, tasks return without loading and finished ones set no bitmap.
     */
    private boolean exitTasksEarly;
    /**
     * Guarded by pauseLock; doInBackground waits while it is true.
     */
    private boolean pauseWork;
    private final Object pauseLock = new Object();

    /**
     * reqWidth is the side the subclass makes its bitmaps at.
     */
    public BaseLoadTask(Context context, int reqWidth) {
        resources = context.getResources();
    }

    /**
     * Makes the bitmap for param on a background thread.
     */
    protected abstract Bitmap loadBitmap(Object param);

    public void load(String key, Object param, ImageView imageView) {
        // A hit is shown at once on the calling thread, and an older task for the view is
        // cancelled so it cannot replace this bitmap later.
        Bitmap cached = memoryCache != null ? memoryCache.get(key) : null;
        if (cached != null) {
            cancelTask(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        LoadTask previous = getTask(imageView);
        if (previous != null) {
            // The same key is already loading, so that task is left to finish rather than
            // restarted.
            if (key.equals(previous.key)) {
                return;
            }
            previous.cancel(true);
        }
        LoadTask task = new LoadTask(key, param, imageView);
        // The placeholder must hold the task before execution so that getTask finds it from the
        // view.
        imageView.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
        // The thread pool lets several loads run at once instead of one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ThumbConfig config) {
        // Counting in kilobytes keeps budget and sizeOf in one unit: the 5 MB default gives 5120,
        // and a 100×100 ARGB_8888 bitmap of 40000 bytes counts as 39; max(1, …) stops tiny bitmaps
        // from counting as zero.
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, config.memCacheSize / 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        // null turns the disk cache off; loadInBackground checks for it.
        diskCacheDir = config.useDiskCache ? config.diskCacheDir : null;
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            // Only unpausing wakes the waiting tasks, which then test the flag again in their
            // loop.
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Unpauses so that tasks stuck in the wait reach the exitTasksEarly check and return.
        setPauseWork(false);
    }

    /**
     * Disk entries are written as each bitmap is made, so nothing waits to be flushed.
     */
    public void flushCache() {
    }

    public void close() {
        if (memoryCache != null) {
            // Only memory is cleared; files on disk remain.
            memoryCache.evictAll();
        }
    }

    private File diskFile(String key) {
        // Every character other than letters, digits, underscore, dot and dash becomes an
        // underscore; e.g. key "a/b c.jpg" gives the file "a_b_c.jpg.png".
        return new File(diskCacheDir, key.replaceAll("[^A-Za-z0-9_.-]", "_") + ".png");
    }

    private Bitmap loadInBackground(String key, Object param) {
        File file = diskCacheDir != null ? diskFile(key) : null;
        // A file that fails to decode falls through to loadBitmap and is then written over.
        if (file != null && file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap = loadBitmap(param);
        if (bitmap != null && file != null) {
            // Creates the cache folder on the first write.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                Logger.log(TAG, "disk cache: " + e.getMessage());
            }
        }
        return bitmap;
    }

    private static LoadTask getTask(ImageView imageView) {
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        // The task is held weakly, so this gives null once the task has been collected.
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskRef.get() : null;
    }

    private static void cancelTask(ImageView imageView) {
        LoadTask task = getTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        final String key;
        final Object param;
        /**
         * Weak so that a running task does not keep a discarded view alive.
         */
        final WeakReference<ImageView> viewRef;

        LoadTask(String key, Object param, ImageView imageView) {
            this.key = key;
            this.param = param;
            viewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            synchronized (pauseLock) {
                // The loop guards against spurious wakeups and stops once cancelled; cancel(true)
                // interrupts the thread, which ends the wait with null.
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            // Skips the work when the view has been collected or the loader is exiting.
            if (isCancelled() || exitTasksEarly || viewRef.get() == null) {
                return null;
            }
            Bitmap bitmap = loadInBackground(key, param);
            if (bitmap != null && memoryCache != null) {
                // Cached even if the view has moved on, so a later load of the key hits memory.
                memoryCache.put(key, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = viewRef.get();
            if (isCancelled() || exitTasksEarly || bitmap == null || imageView == null) {
                return;
            }
            // A view reused for another key holds a different task, so a stale result is dropped
            // here.
            if (getTask(imageView) == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak so the drawable does not keep the task alive.
         */
        final WeakReference<LoadTask> taskRef;

        AsyncDrawable(Resources res, Bitmap bitmap, LoadTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<>(task);
        }
    }
}
