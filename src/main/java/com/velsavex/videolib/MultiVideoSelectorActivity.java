/*
 * VideoSelectorActivity with no overrides; MainRouterActivity opens it for code 3001.
 */
package com.velsavex.videolib;

import app.selector.VideoSelectorActivity;

public class MultiVideoSelectorActivity extends VideoSelectorActivity {

}
