/*
 * Starts the editor and camera settings screen with a mode and a type in its intent. It checks
 * which preferences the shown fragment offers, that a change to the random operations is saved per
 * mode, and that the capture-count preference enables the random-effect one.
 */
package com.velsavex.videolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import app.photo.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class EditorAndCameraSettingsActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();

    /**
     * Holds the last started activity, which the tests use as the context for reading saved
     * settings.
     */
    private EditorAndCameraSettingsActivity activity;

    private PreferenceFragmentCompat start(int mode, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorAndCameraSettingsActivity.class)
                .putExtra("INTENT_SETTINGS_MODE", mode)
                .putExtra("INTENT_SETTINGS_TYPE", type);
        activity = Robolectric.buildActivity(EditorAndCameraSettingsActivity.class, intent).setup().get();
        // The preferences live in the fragment placed in content_frame.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void editorModeListsItsRandomOperationsAndKeepsTheChangeForThatMode() {
        // Type 1 is the editor type, as the next test also shows.
        PreferenceFragmentCompat fragment = start(21, 1);
        MultiSelectListPreference ops = fragment.findPreference("PREF_RANDOM_OPERATIONS");
        assertArrayEquals(new CharSequence[]{"Filter", "Texture"}, ops.getEntries());
        // The summary names the checked operations, so [TEXTURE] appearing means Texture starts
        // checked.
        assertTrue(ops.getSummary().toString().contains("[TEXTURE]"));

        ops.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preference's dialog is found by the tag PreferenceFragmentCompat gives it.
        DialogFragment dialogFragment = (DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        // Clicking position 1 toggles Texture, which was checked, leaving only Filter; OK then
        // saves the set.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only mode 21 changes to the set {"0"}; mode 41 keeps both operations, so the set is
        // stored per mode.
        assertEquals(Collections.singleton("0"), SettingsActivity.getDefaultRandomOps(21, activity));
        assertEquals(new HashSet<>(Arrays.asList("0", "1")), SettingsActivity.getDefaultRandomOps(41, activity));
        assertFalse(ops.getSummary().toString().contains("[TEXTURE]"));

        // The up button finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorTypeHasNoCapturePreferences() {
        // With type 1 the capture preferences are removed from the screen while PREF_LARGE_OUTPUT
        // stays.
        PreferenceFragmentCompat fragment = start(11, 1);
        assertNull(fragment.findPreference("PREF_SHOW_AFTER_CAPTURE"));
        assertNull(fragment.findPreference("PREF_RANDOM_EFFECT"));
        assertNull(fragment.findPreference("PREF_CAPTURE_N"));
        assertNotNull(fragment.findPreference("PREF_LARGE_OUTPUT"));
    }

    @Test
    public void cameraTypeKeepsCapturePreferencesAndCaptureNEnablesRandomEffectInCollageCamera() {
        PreferenceFragmentCompat fragment = start(3, 2);
        assertNull(fragment.findPreference("PREF_LARGE_OUTPUT"));
        assertNotNull(fragment.findPreference("PREF_SHOW_AFTER_CAPTURE"));
        Preference randomEffect = fragment.findPreference("PREF_RANDOM_EFFECT");
        // Random effect starts disabled and becomes enabled only after PREF_CAPTURE_N is clicked.
        assertFalse(randomEffect.isEnabled());
        fragment.findPreference("PREF_CAPTURE_N").performClick();
        assertTrue(randomEffect.isEnabled());

        // Mode 2 with the same type keeps the after-capture preference but drops the two that mode
        // 3 has.
        fragment = start(2, 2);
        assertNotNull(fragment.findPreference("PREF_SHOW_AFTER_CAPTURE"));
        assertNull(fragment.findPreference("PREF_RANDOM_EFFECT"));
        assertNull(fragment.findPreference("PREF_CAPTURE_N"));
    }
}
