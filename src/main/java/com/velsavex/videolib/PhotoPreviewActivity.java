package com.velsavex.videolib;

import app.photo.BasePhotoPreviewActivity;

/**
 * Adds nothing to BasePhotoPreviewActivity; exists as its own concrete activity class.
 */
public class PhotoPreviewActivity extends BasePhotoPreviewActivity {

}
