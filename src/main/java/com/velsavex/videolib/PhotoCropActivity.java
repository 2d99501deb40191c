/*
 * CropActivity with no overrides; all behaviour is inherited.
 */
package com.velsavex.videolib;

import app.photo.CropActivity;

public class PhotoCropActivity extends CropActivity {

}
