/*
 * MusicSelectorActivity with no overrides; all behaviour is inherited.
 */
package com.velsavex.videolib;

import app.selector.MusicSelectorActivity;

public class GalleryResultActivity extends MusicSelectorActivity {

}
