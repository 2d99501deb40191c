/*
 * Builds a send intent whose stream is a content URI for the file, with read access granted. The
 * intent either goes to one app package or is wrapped in the system chooser. The per-app methods
 * differ only in the package they pass, and a missing app falls back to the chooser instead of
 * failing. shareByMenuId maps a clicked view id onto those methods.
 */
package com.velsavex.corephoto.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.velsavex.squarevideo.R;

import java.io.File;

/**
 * Shares an output file through the app's FileProvider, to one app or through the chooser.
 */
public class ShareIntentUtils {

    private static Intent createShareIntent(Activity activity, File file, String mime) {
        // The authority must equal the one the manifest declares for its FileProvider. The file
        // must also lie under a path that provider exposes, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        // Without the read grant, the receiving app could not open the content URI.
        return new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Opens the given app's share screen, or the chooser when that app is not installed.
     */
    private static void shareToPackage(Activity activity, File file, String mime, String packageName) {
        try {
            // setPackage limits the intent to that one app. When the app is absent, startActivity
            // throws ActivityNotFoundException and the chooser is shown instead.
            activity.startActivity(createShareIntent(activity, file, mime).setPackage(packageName));
        } catch (ActivityNotFoundException e) {
            shareFile(activity, file, mime);
        }
    }

    public static void shareFile(Activity activity, File file, String mime) {
        activity.startActivity(Intent.createChooser(createShareIntent(activity, file, mime), activity.getString(R.string.app_name)));
    }

    public static void shareToInstagram(Activity activity, File file, String mime) {
        shareToPackage(activity, file, mime, "com.instagram.android");
    }

    public static void shareToTwitter(Activity activity, File file, String mime) {
        shareToPackage(activity, file, mime, "com.twitter.android");
    }

    public static void shareToWhatsApp(Activity activity, File file, String mime) {
        shareToPackage(activity, file, mime, "com.whatsapp");
    }

    public static void shareToMessenger(Activity activity, File file, String mime) {
        shareToPackage(activity, file, mime, "com.facebook.orca");
    }

    /**
     * The share button or menu item with the given id picks the target; other ids do nothing.
     */
    public static void shareByMenuId(Activity activity, int id, File file, String mime) {
        if (id == R.id.menu_instagram) {
            shareToInstagram(activity, file, mime);
        } else if (id == R.id.btn_twitter) {
            shareToTwitter(activity, file, mime);
        } else if (id == R.id.btn_whatsapp) {
            shareToWhatsApp(activity, file, mime);
        } else if (id == R.id.btn_messenger) {
            shareToMessenger(activity, file, mime);
        } else if (id == R.id.btn_share) {
            shareFile(activity, file, mime);
        }
    }
}
