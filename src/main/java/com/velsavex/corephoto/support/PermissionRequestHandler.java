package com.velsavex.corephoto.support;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;

/**
 * arg1 holds the pressed dialog button. Both buttons request RECORD_AUDIO; cancel first finishes
 * the activity when finishOnCancel is set. Other values are ignored. Subclasses request another
 * permission under their own code.
 */
class PermissionRequestHandler extends Handler {
    PermissionRequestHandler(boolean finishOnCancel, Activity activity) {
        this(finishOnCancel, activity, Manifest.permission.RECORD_AUDIO, PermissionUtils.PERMISSION_AUDIO_REQUEST);
    }

    PermissionRequestHandler(boolean finishOnCancel, Activity activity, String permission, int requestCode) {
        super();
        this.finishOnCancel = finishOnCancel;
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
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
                    // The result arrives in onRequestPermissionsResult under requestCode.
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
                break;
        }
    }
    final boolean finishOnCancel;
    final Activity activity;
    final String permission;
    final int requestCode;
}
