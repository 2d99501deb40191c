/*
 * PhotoViewActivity with no overrides; GalleryActivity opens it for code 402.
 */
package com.velsavex.videolib;

import app.photo.PhotoViewActivity;

public class PhotoActivity extends PhotoViewActivity {

}
