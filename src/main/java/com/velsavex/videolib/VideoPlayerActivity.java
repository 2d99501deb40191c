package com.velsavex.videolib;

import app.selector.BaseVideoPlayerActivity;

/**
 * Adds nothing to BaseVideoPlayerActivity; reached through GalleryActivity task 301.
 */
public class VideoPlayerActivity extends BaseVideoPlayerActivity {
}
