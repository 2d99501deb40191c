/*
 * SettingsActivity with no overrides; all behaviour is inherited unchanged.
 */
package com.velsavex.videolib;

import app.photo.SettingsActivity;

public class EditorAndCameraSettingsActivity extends SettingsActivity {
}
