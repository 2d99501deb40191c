/*
 * app.photo.PhotoPreviewActivity with no overrides; all behaviour is inherited.
 */
package com.velsavex.videolib;

public class PhotoPreviewActivity extends app.photo.PhotoPreviewActivity {

}
