package com.velsavex.corephoto.support;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;

/**
 * arg1 holds the pressed dialog button. Both buttons request RECORD_AUDIO; cancel first finishes
 * the activity when finishOnCancel is set. Other values are ignored.
 */
final class PermissionRequestHandler extends Handler {
    PermissionRequestHandler(boolean finishOnCancel, Activity activity) {
        super();
        this.finishOnCancel = finishOnCancel;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.arg1) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (finishOnCancel) {
                    activity.finish();
                }
                // falls through: the permission is requested after a cancel as well
            case DialogInterface.BUTTON_POSITIVE:
                {
                    // The result arrives in onRequestPermissionsResult under
                    // PERMISSION_AUDIO_REQUEST.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PermissionUtils.PERMISSION_AUDIO_REQUEST);
                }
                break;
        }
    }
    final boolean finishOnCancel;
    final Activity activity;
}
