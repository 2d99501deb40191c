package com.velsavex.videolib;

import app.selector.BaseMultiPhotoVideoSelectorActivity;

/**
 * Adds nothing to BaseMultiPhotoVideoSelectorActivity; exists as its own concrete activity class.
 */
public class MultiPhotoVideoSelectorActivity
        extends BaseMultiPhotoVideoSelectorActivity {
}
