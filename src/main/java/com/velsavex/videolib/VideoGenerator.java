/*
 * VideoGeneratorActivity with no overrides; codes 101 in both media routers open it.
 */
package com.velsavex.videolib;

import app.selector.VideoGeneratorActivity;

public class VideoGenerator extends VideoGeneratorActivity {
}
