/*
 * Wraps the default shared preferences in one process-wide instance. getInstance builds it on its
 * first call, and every later call returns that same store whatever context it passes. The typed
 * getters hand back the default when a key is absent. Each put applies a one-key edit, so the next
 * get sees the value at once while the disk write happens later. peekInstance reaches the store
 * without a context, but only after some getInstance call has run.
 */
package com.velsavex.corephoto.support;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Set;

/**
 * The app's settings, kept in the default shared preferences, which the settings screens'
 * preference fragments also read and write.
 */
public class PreferenceStore {
    /**
     * Set once, under the class lock in getInstance, and never cleared.
     */
    private static PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Keeps only the application context, so a store that lives as long as the process holds
        // no activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    /**
     * The store made by getInstance, or null before the application has created it.
     */
    public static PreferenceStore peekInstance() {
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }

    /**
     * The camera last chosen for capture: 0 the back one, 1 the front one.
     */
    public int getCameraId() {
        return preferences.getInt("PREF_CAMERA_ID", 0);
    }
}
