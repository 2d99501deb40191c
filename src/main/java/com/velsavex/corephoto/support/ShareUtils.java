/*
 * Sends the user out of the app: to social pages, the Play Store listing, a share chooser or an
 * email client for feedback, and shows a rating prompt. The social openers try an app-specific
 * intent first and fall back to a web page, swallowing a failure of the fallback.
 * showRatingOrShare and the two rating dialogs share a counter in PreferenceStore: while it is
 * below 1 a rating bar is shown, and confirming either dialog increments it so later calls show
 * the share line instead.
 */
package com.velsavex.corephoto.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.velsavex.squarevideo.R;
import app.photo.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    public static void openFacebook(Context context) {
        String fbAppId = context.getString(R.string.fb_app_id);
        String fbPageId = context.getString(R.string.fb_page_id);
        try {
            // two lines to check fb app installed or not, will throw exception
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbAppId)));
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/" + fbPageId));
            try {
                context.startActivity(intent);
            } catch(Exception e1){
                e1.printStackTrace();
            }
        }
    }

    public static void openInstagram(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.in_app_id)));
            // Limiting the intent to the Instagram package makes startActivity throw when that app
            // is absent, which opens the in_page_id URL in any handler instead.
            intent.setPackage("com.instagram.android");
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getString(R.string.in_page_id)));
            try {
                context.startActivity(intent);
            } catch(Exception e1){
                e1.printStackTrace();
            }
        }
    }
    public static void openTwitter(Context context) {

        try {
            // open the profile by screen name
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + context.getString(R.string.tw_app_id)));
            // If no app handles the twitter scheme, startActivity throws and the web profile is
            // tried.
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://twitter.com/" + context.getString(R.string.tw_page_id)));
            try {
                context.startActivity(intent);
            } catch(Exception e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * Only ActivityNotFoundException is caught, and a failure of the web fallback propagates to
     * the caller.
     */
    public static void openPlayStore(Context context) {
        String myPackageName = ToastUtils.getPackageInfo(context).packageName;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + myPackageName)));
        }
    }

    /**
     * A rating of 4 or more asks for a store rating; anything lower, such as 3.5, asks for email
     * feedback. Only OK increments the counter, so after a cancel the rating bar appears again
     * next time.
     */
    private static void showRatingDialog(final Context context, float rating) {
        if (rating >= 4) {
            (new AlertDialog.Builder(context, R.style.AppDialogTheme))
                    .setTitle("Rate")
                    .setMessage("Would you please give us 5 stars?")
                    .setNegativeButton( android.R.string.cancel, (dialog, which) -> {
                        // do nothing
                    })
                    .setPositiveButton( android.R.string.ok, (dialog, which) -> {
                        // update rate count
                        int rateCount = PreferenceStore.peekInstance().getInt("", 0);
                        PreferenceStore.peekInstance().putInt("", rateCount + 1);
                        openPlayStore(context);
                    })
                    .show();
        } else {
            (new AlertDialog.Builder(context, R.style.AppDialogTheme))
                    .setTitle("Feedback")
                    .setMessage("Would you please give us some feedback?")
                    .setNegativeButton( android.R.string.cancel, (dialog, which) -> {
                        // do nothing
                    })
                    .setPositiveButton( android.R.string.ok, (dialog, which) -> {
                        // update rate count
                        int rateCount = PreferenceStore.peekInstance().getInt("", 0);
                        PreferenceStore.peekInstance().putInt("", rateCount + 1);
                        sendFeedbackEmail(context);
                    })
                    .show();
        }
    }

    /**
     * A null stub does nothing. Inflating replaces the ViewStub in its parent, so a second call on
     * the same stub throws.
     */
    public static void showRatingOrShare(final Activity activity, ViewStub stub) {
        if (stub != null) {
            int rateCount = PreferenceStore.peekInstance().getInt("", 0);
            if (rateCount < 1) {
                stub.setLayoutResource(R.layout.include_preview_rating);
                View inflated = stub.inflate();
                RatingBar rb = inflated.findViewById(R.id.rating_rb);
                rb.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                    Logger.debug(TAG, "rating:" + rating);
                    // Changes made in code are filtered out, so only a user's touch opens the
                    // dialog.
                    if (fromUser) {
                        showRatingDialog(activity, rating);
                    }
                });
            } else {
                stub.setLayoutResource(R.layout.include_share_line);
                stub.inflate();
            }
        }
    }

    /**
     * The shared text is the app name, a space and the Play Store web URL; the app name also
     * serves as subject.
     */
    public static void shareApp(Activity activity) {
        String appName = ToastUtils.getAppName(activity);
        String myPackageName = ToastUtils.getPackageInfo(activity).packageName;
        String url = "https://play.google.com/store/apps/details?id=" + myPackageName;
        String content = appName + " " + url;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, content);
        share.putExtra(Intent.EXTRA_SUBJECT, appName);

        activity.startActivity(Intent.createChooser(share, "Share this App"));
    }

    /**
     * Lists activities taking plain-text ACTION_SEND and keeps those whose package contains
     * "email" or com.google.android.gm, building one addressed intent per match with the package
     * name in the subject. The first becomes the chooser's main target and the rest are added as
     * initial intents; with no match nothing opens.
     */
    public static void sendFeedbackEmail(final Context context) {
        String appName = ToastUtils.getPackageInfo(context).packageName;
        String to = context.getString(R.string.feedback_email);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!info.isEmpty()) {
            List<Intent> mailer = new ArrayList<>();
            for (ResolveInfo inf : info) {
                if (inf.activityInfo.packageName.toLowerCase().contains("email") || inf.activityInfo.packageName.toLowerCase().contains("com.google.android.gm")) {
                    String packageName = inf.activityInfo.packageName;
                    Intent mail = new Intent(Intent.ACTION_SEND);
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName);
                    mail.setType("plain/text");
                    mail.setPackage(packageName);
                    mailer.add(mail);
                }
            }
            if (mailer.size() > 0) {
                Intent chooserIntent = Intent.createChooser(mailer.remove(0), "Send Feedback");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, mailer.toArray(new Parcelable[0]));
                context.startActivity(chooserIntent);
            }
        }
    }

    private static final String TAG = "HomeUtils";
}
