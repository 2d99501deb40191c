/*
 * Sets up the shared permission request handler with the CAMERA permission and the camera request
 * code, keeping the caller's finish-on-cancel choice.
 */
package com.velsavex.corephoto.support;

import android.Manifest;
import android.app.Activity;

/**
 * Requests CAMERA after the camera rationale dialog, under PERMISSION_CAMERA_REQUEST.
 */
final class CameraPermissionRequestHandler extends PermissionRequestHandler {
    CameraPermissionRequestHandler(boolean finishOnCancel, Activity activity) {
        super(finishOnCancel, activity, Manifest.permission.CAMERA, PermissionUtils.PERMISSION_CAMERA_REQUEST);
    }
}
