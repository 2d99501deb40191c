/*
 * Picks the collage editor for a selection: tasks 1, 2 and 3 give CollageDEditorActivity,
 * CollageSEditorActivity and CollageFEditorActivity, and anything else gives null.
 */
package com.velsavex.videolib;


public class MultiPhotoSelectorActivity
        extends app.photo.MultiPhotoSelectorActivity {
    @Override
    protected Class<?> getCollageClass(int task) {
        switch (task) {
            case 1: return CollageDEditorActivity.class;
            case 2: return CollageSEditorActivity.class;
            case 3: return CollageFEditorActivity.class;
            default: return null;
        }
    }
}
