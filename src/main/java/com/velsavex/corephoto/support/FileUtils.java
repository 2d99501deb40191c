/*
 * Turns URIs and intents into file paths, lists the app's outputs, and does small file chores.
 * getPath returns file URIs as they are and asks the content provider for the DATA column of
 * content URIs; getPathFromIntent applies this to what an intent carries. listMediaFiles needs
 * AppStorage to be initialised, because it reads its output directory.
 */
package com.velsavex.corephoto.support;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.photo.Logger;
import app.selector.storage.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Paths of shared and picked media, the list of outputs, and small file operations.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The file path behind a file, media store or media document URI, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file URI already carries the path.
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Any scheme other than file or content has no local path here.
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // e.g. "image:42" names row 42 of the images table
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            // Any type other than video or audio is looked up in the images table.
            Uri table = "video".equals(parts[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(parts[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return queryData(context, table, MediaStore.MediaColumns._ID + "=?", new String[]{parts[1]});
        }
        // Other content URIs are queried for their own DATA column.
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            // A null cursor, an empty result or any exception all give null, and
            // try-with-resources closes the cursor on every path.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getPath() " + uri + " " + e.getMessage());
        }
        return null;
    }

    /**
     * The path of what a SEND, VIEW or EDIT intent or a picker's result carries. A web address is
     * returned as it is.
     */
    public static String getPathFromIntent(Context context, Intent intent) {
        Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // EXTRA_STREAM takes precedence over the data URI, but only when it is a Uri; e.g. a SEND
        // intent that has both uses the stream.
        Uri uri = stream instanceof Uri ? (Uri) stream : intent.getData();
        if (uri == null) {
            return null;
        }
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return uri.toString();
        }
        return getPath(context, uri);
    }

    /**
     * The outputs with the given extension, or the .mp4 and .jpg ones for null, newest first.
     */
    public static List<File> listMediaFiles(Context context, String extension) {
        List<File> result = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // list empty.
        File[] files = AppStorage.getInstance().getOutputDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                // Names are lowercased before the test, so extension must be given in lower case
                // with its dot, e.g. ".mp4".
                if (extension == null ? name.endsWith(".mp4") || name.endsWith(".jpg") : name.endsWith(extension)) {
                    result.add(file);
                }
            }
        }
        result.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return result;
    }

    /**
     * e.g. 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // unit is the whole power of 1024 below size: 1536 gives a log ratio of 1.06, so unit 1
        // and "K"; 5 242 880 gives unit 2 and "5.0 MB".
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
    }

    public static void copyAsset(Context context, String asset, String dest) throws IOException {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, and both streams close when the try ends,
            // even on failure.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * True when the file exists, can be read and is not empty.
     */
    public static boolean isValidInputFile(String path, StringBuilder log) {
        File file = path == null ? null : new File(path);
        // A null path counts as invalid, and every call logs the path and the verdict.
        boolean valid = file != null && file.canRead() && file.length() > 0;
        log.append(" input:").append(path).append(" valid:").append(valid);
        return valid;
    }

    /**
     * Deletes the file if it exists; true when the path is then free and its folder writable.
     */
    public static boolean deleteFile(String path, StringBuilder log) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            log.append(" cannot delete:").append(path);
            return false;
        }
        File dir = file.getAbsoluteFile().getParentFile();
        // The parent folder is created when absent, so true means a file can be written at path; a
        // folder that cannot be made or written to gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
