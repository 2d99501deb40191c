/*
 * Template picker whose tasks 1, 2 and 3 open the D, S and F collage editors, the same mapping as
 * MultiPhotoSelectorActivity; other tasks give null.
 */
package com.velsavex.videolib;

public class TemplateActivity extends app.photo.TemplateActivity {

    @Override
    protected Class<?> resolveActivityClass(int task) {
        switch (task) {
            case 1: return CollageDEditorActivity.class;
            case 2: return CollageSEditorActivity.class;
            case 3: return CollageFEditorActivity.class;
            default: return null;
        }
    }

}
