/*
 * Maps picker task codes to screens: 301 to VideoPlayerActivity, 401 to
 * MultiPhotoSelectorActivity, 402 to PhotoActivity.
 */
package com.velsavex.videolib;

import app.selector.VideoPickerActivity;

public class GalleryActivity extends VideoPickerActivity {
    @Override
    protected Class<?> getActivityClass(int task) {
        Class actClass = null;
        switch (task) {
            case 301:
                actClass = VideoPlayerActivity.class;
                break;
            case 401:
                actClass = MultiPhotoSelectorActivity.class;
                break;
            case 402:
                actClass = PhotoActivity.class;
                break;
            // Unknown codes return null rather than going to VideoPickerActivity's own lookup.
            default:
                return actClass;

        }
        return actClass;
    }
}
