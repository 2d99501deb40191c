/*
 * Gathers helpers for toasts, package info, time-based file names, media-store updates, and
 * reading and writing bitmaps. The static helpers need only the context they are given.
 * readBitmap, loadBitmap, readThumbnail, getMarkBitmap, saveBitmap and getTempFile go through the
 * single instance that init builds, so init must run before any of them.
 */
package com.velsavex.corephoto.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velsavex.squarevideo.R;

import app.photo.Logger;
import app.selector.storage.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Toasts, file names and bitmaps for every screen; one instance for the application. A relative
 * path names an asset, an absolute one a file.
 */
public class ToastUtils {
    private static final String TAG = "ToastUtils";
    /**
     * Null until init runs; init creates it once and ignores later calls.
     */
    private static ToastUtils instance;

    private final Context context;

    private ToastUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ToastUtils(context);
        }
    }

    public static ToastUtils getInstance() {
        return instance;
    }

    /**
     * A name made of the current time, without extension, e.g. "20261215_213005_123".
     */
    public static String newFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app asks about its own package, and the checked exception is wrapped so that
            // callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Toasts the photo's size in pixels and bytes.
     */
    public static void showPhotoInfo(Activity activity, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header. No pixels are allocated; outWidth and outHeight are filled in, or
        // set to -1 when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        showLongToast(activity, file.getName() + "\n" + options.outWidth + "x" + options.outHeight
                + "   " + FileUtils.formatFileSize(file.length()));
    }

    /**
     * Tells the media store that the file at path is gone from the table.
     */
    public static void scanFile(Context context, String path, Uri table) {
        // Deletes every row of the table whose DATA column equals the path exactly.
        context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /**
     * Tells the media store about a new file.
     */
    public static void broadcastFile(Context context, String path) {
        // The scan runs asynchronously with no MIME types and no callback, so this returns before
        // the media store knows the file.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static File getOutputFile(String name) {
        return new File(AppStorage.getInstance().getOutputDir(), name);
    }

    /**
     * A working file in the app's cache directory.
     */
    public static File getTempFile(String name) {
        return new File(instance.context.getCacheDir(), name);
    }

    public Bitmap readBitmap(String path, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample of 2 decodes at half the width and half the height; 1 keeps full size.
        options.inSampleSize = sample;
        // A path that starts with a slash is read as a file, and anything else as an asset name.
        // decodeFile yields null for a missing or undecodable file. An asset that cannot be opened
        // is logged and also yields null.
        if (path.startsWith("/")) {
            return BitmapFactory.decodeFile(path, options);
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Logger.error(TAG, "readBitmap() " + path + " " + e.getMessage());
            return null;
        }
    }

    public Bitmap loadBitmap(String path) {
        return readBitmap(path, 1);
    }

    /**
     * A square thumbnail of the photo file, size pixels a side.
     */
    public Bitmap readThumbnail(String path, int size) {
        return ImageUtils.createSquareThumbnail(ImageUtils.decodeFileToSize(path, size), size);
    }

    /**
     * The stamp drawn on locked templates.
     */
    public Bitmap getMarkBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_lock);
    }

    public void saveBitmap(Bitmap bitmap, String path) {
        saveBitmap(bitmap, path, false);
    }

    /**
     * Writes a JPEG; with recycle set the bitmap is recycled after writing.
     */
    public void saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null) {
            // A null bitmap writes nothing and creates no file.
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // Writes at quality 90 of 100. The stream is closed before any recycling.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A write failure is only logged, so the caller gets no signal, and the bitmap is
            // still recycled when asked.
            Logger.error(TAG, "saveBitmap() " + path + " " + e.getMessage());
        }
        if (recycle) {
            bitmap.recycle();
        }
    }
}
