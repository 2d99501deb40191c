/*
 * BasicEditorActivity with no overrides; all behaviour is inherited.
 */
package com.velsavex.videolib;

import app.photo.BasicEditorActivity;

public class CoverEditorActivity extends BasicEditorActivity {
}
