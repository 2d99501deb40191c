/*
 * Starts the settings activity, whose class name comes from a string resource, for a result,
 * passing the helper's mode and a type that tells a capture presenter (2) from every other helper
 * (1).
 */
package app.editor.ui;

import android.content.Intent;

import com.velsavex.squarevideo.R;

/**
 * Opens the settings of the presenter's random operations, for its mode: an editor's (type 1) or a
 * camera's (type 2).
 */
public class SettingsPanel {
    private final BaseEditorHelper helper;

    public SettingsPanel(BaseEditorHelper helper) {
        this.helper = helper;
    }

    void show() {
        Intent intent = new Intent().setClassName(helper.activity, helper.activity.getString(R.string.activity_editor_settings));
        intent.putExtra("INTENT_SETTINGS_MODE", helper.getMode());
        intent.putExtra("INTENT_SETTINGS_TYPE", helper instanceof BaseCapturePresenter ? 2 : 1);
        // The result comes back to the helper's activity under request code 1004.
        helper.activity.startActivityForResult(intent, 1004);
    }
}
