/*
 * Starts another installed app by package name, passing an output folder path as an extra, or
 * opens its store listing.
 */
package com.velsavex.corephoto.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens another app of the maker's, with a folder of outputs for it, or its store page when it
 * is not installed.
 */
public class AppLauncher {

    public static void launchApp(Activity activity, File dir, String packageName) {
        // A null intent means no launchable app with that package is installed, so the store page
        // opens instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            if (intent != null) {
                if (dir != null) {
                    intent.putExtra("ACTION_SPECIFIC_FOLDER", dir.getAbsolutePath());
                }
                activity.startActivity(intent);
            } else {
                // With no app to handle market links this throws ActivityNotFoundException, which
                // is only printed, so nothing opens.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * For the home drawer's items other than its own. None of this app's drawer items stands for
     * another app (promoPackageNames is empty), so none opens one.
     */
    public static void launchApp(Activity activity, File dir, int menuItemId) {
    }
}
