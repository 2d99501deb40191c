/*
 * Shows the app_settings preference screen, whose values land in the default shared preferences
 * that PreferenceStore also reads. The fragment's own view is made opaque and clickable.
 */
package com.velsavex.corephoto.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import app.photo.XmlResourceIds;

/**
 * The app's settings, shown from the home screen's drawer.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(XmlResourceIds.app_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // It is added over the home buttons: it hides them and keeps their taps.
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
    }
}
