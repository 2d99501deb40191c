/*
 * Fixes the permission and request code of a PermissionRequestHandler to storage writing.
 * finishOnCancel and the activity are passed through unchanged.
 */
package com.velsavex.corephoto.support;

import android.Manifest;
import android.app.Activity;

/**
 * Requests WRITE_EXTERNAL_STORAGE after the storage rationale dialog, under PERMISSION_WRITE_REQUEST.
 */
final class StoragePermissionRequestHandler extends PermissionRequestHandler {
    StoragePermissionRequestHandler(boolean finishOnCancel, Activity activity) {
        super(finishOnCancel, activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionUtils.PERMISSION_WRITE_REQUEST);
    }
}
