/*
 * Checks and requests the storage, camera and audio runtime permissions. Each request method does
 * nothing when all it needs is granted; otherwise it explains the first permission whose rationale
 * applies, in storage, camera, audio order, with a MessageDialog, or, when none does, requests the
 * whole set at once. Each dialog carries a Message bound to a handler that acts on the pressed
 * button. Results arrive in the activity's onRequestPermissionsResult under the request codes
 * declared at the end.
 */
package com.velsavex.corephoto.support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velsavex.squarevideo.R;

import com.velsavex.corephoto.view.MessageDialog;

public class PermissionUtils {

    public static boolean hasAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static void showAudioPermissionDialog(final Activity activity, boolean finishOnCancel) {
        // Message.obtain binds the message to a PermissionRequestHandler whose default constructor
        // targets RECORD_AUDIO with code 103; reading the button from arg1, it requests on OK or
        // cancel, and on cancel first finishes the activity when finishOnCancel is set.
        Message msg = Message.obtain(new PermissionRequestHandler(finishOnCancel, activity));
        (new MessageDialog(activity, R.string.permission_audio_request,
                R.string.permission_request_audio,
                android.R.string.cancel,
                android.R.string.ok,
                msg
        )).show();
    }

    private static void showCameraPermissionDialog(final Activity activity, boolean finishOnCancel) {
        Message msg = Message.obtain(new CameraPermissionRequestHandler(finishOnCancel, activity));
        (new MessageDialog(activity, R.string.permission_camera_request,
                R.string.permission_request_camera,
                android.R.string.cancel,
                android.R.string.ok,
                msg
        )).show();
    }

    private static void showStoragePermissionDialog(final Activity activity, final boolean finishOnCancel) {
        Message msg = Message.obtain(new StoragePermissionRequestHandler(finishOnCancel, activity));
        (new MessageDialog(activity, R.string.permission_write_request,
                R.string.permission_request_write_external_storage,
                android.R.string.cancel,
                android.R.string.ok,
                msg
        )).show();
    }

    /**
     * True when the user has denied this permission before without asking not to be asked again,
     * so an explanation should come first.
     */
    private static boolean shouldShowAudioRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean shouldShowCameraRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    private static boolean shouldShowStorageRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * When either is missing and no rationale applies, requests both under PERMISSION_ALL_REQUEST,
     * even if one is already granted. At most one dialog shows per call, so a storage rationale
     * holds back a camera rationale until the next call.
     */
    public static void requestCameraAndStoragePermissions(Activity activity, boolean finishOnCancel) {
        if (!(hasStoragePermission(activity) && hasCameraPermission(activity))) {
            if (shouldShowStorageRationale(activity)) {
                showStoragePermissionDialog(activity, finishOnCancel);
            }else if (shouldShowCameraRationale(activity)){
                showCameraPermissionDialog(activity, finishOnCancel);
            }else{
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_ALL_REQUEST);
            }
        }
    }

    /**
     * Same flow as requestCameraAndStoragePermissions, with audio added as the third check, third
     * rationale and third permission in the batch.
     */
    public static void requestAllPermissions(Activity activity, boolean finishOnCancel) {
        if (!(hasStoragePermission(activity) && hasCameraPermission(activity) && hasAudioPermission(activity))) {
            if (shouldShowStorageRationale(activity)) {
                showStoragePermissionDialog(activity, finishOnCancel);
            }else if (shouldShowCameraRationale(activity)){
                showCameraPermissionDialog(activity, finishOnCancel);
            }else if (shouldShowAudioRationale(activity)){
                showAudioPermissionDialog(activity, finishOnCancel);
            }else{
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_ALL_REQUEST);
            }
        }
    }

    /**
     * Only storage is considered, and the direct request uses PERMISSION_WRITE_REQUEST rather than
     * the shared code.
     */
    public static void requestStoragePermission(Activity activity, boolean finishOnCancel) {
        if (!hasStoragePermission(activity)) {
            if (shouldShowStorageRationale(activity)) {
                showStoragePermissionDialog(activity, finishOnCancel);
            }else{
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_REQUEST);
            }
        }
    }

    /**
     * Distinct codes let onRequestPermissionsResult tell the requests apart; the audio dialog's
     * request comes back under 103.
     */
    public static final int PERMISSION_AUDIO_REQUEST = 103;
    public static final int PERMISSION_ALL_REQUEST = 100;
    public static final int PERMISSION_WRITE_REQUEST = 101;
    public static final int PERMISSION_CAMERA_REQUEST = 102;
}
