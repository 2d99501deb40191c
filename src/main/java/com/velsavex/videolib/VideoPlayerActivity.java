/*
 * app.selector.VideoPlayerActivity unchanged; GalleryActivity opens it for code 301.
 */
package com.velsavex.videolib;

public class VideoPlayerActivity extends app.selector.VideoPlayerActivity {
}
