/*
 * Shows an editor or camera settings screen whose preference list and random-operation choices
 * depend on two intent extras. The activity hosts a SettingsFragment and an ad banner. Its static
 * getDefaultRandomOps lets other code read the stored random operations for a mode. The fragment
 * reads INTENT_SETTINGS_MODE and INTENT_SETTINGS_TYPE, removes the preferences that do not apply,
 * then loads the mode's entry, value and default arrays into a multi-select preference. Selections
 * are saved under PREF_SETTINGS_RANDOM_OPS plus the mode number, the same key getDefaultRandomOps
 * reads, and the summary lists the chosen labels.
 */
package app.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import app.ads.RectAdManager;

import com.velsavex.corephoto.support.PreferenceStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.velsavex.squarevideo.R;
public class SettingsActivity extends AppCompatActivity {

    /**
     * Created by initAdBanner during onCreate and destroyed in onDestroy before the superclass
     * teardown.
     */
    private RectAdManager adBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_and_camera_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar and shows an up arrow, which onOptionsItemSelected
        // maps to onBackPressed.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A new SettingsFragment replaces whatever occupies content_frame each time onCreate runs,
        // including after recreation.
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, new SettingsFragment());
        fragmentTransaction.commit();

        initAdBanner();
    }

    @Override
    public void onDestroy() {
        if (adBanner != null) adBanner.destroy();
        super.onDestroy();
    }

    private void initAdBanner() {
        // The banner goes into the adv_ll view of the layout set in onCreate, so this must run
        // after setContentView.
        adBanner = new RectAdManager(this, findViewById(R.id.adv_ll), true);
    }

    // Stored random operations for the mode, falling back to the mode's default set.
    public static Set<String> getDefaultRandomOps(int mode, Context context) {
        // Each mode picks the same defaults array as SettingsFragment.bindPreferences. Mode 1 and
        // any unlisted value, e.g. 9, share the default camera set.
        int defaultsId;
        switch (mode) {
            case 11:  defaultsId = ArrayResourceIds.defaultEditorRandomOpsDefaultValues;      break;
            case 21:  defaultsId = ArrayResourceIds.blenderEditorRandomOpsDefaultValues;      break;
            case 41:  defaultsId = ArrayResourceIds.shapeEditorRandomOpsDefaultValues;        break;
            case 51:  defaultsId = ArrayResourceIds.mirrorEditorRandomOpsDefaultValues;       break;
            case 61:  defaultsId = ArrayResourceIds.blurEditorRandomOpsDefaultValues;         break;
            case 71:  defaultsId = ArrayResourceIds.pipCameraRandomOpsDefaultValues;          break;
            case 101: defaultsId = ArrayResourceIds.squareEditorRandomOpsDefaultValues;       break;
            case 31:  defaultsId = ArrayResourceIds.collageEditorGRandomOpsDefaultValues;       break;
            case 32:  defaultsId = ArrayResourceIds.collageEditorSRandomOpsDefaultValues;       break;
            case 33:  defaultsId = ArrayResourceIds.collageEditorFRandomOpsDefaultValues;       break;

            case 2: defaultsId = ArrayResourceIds.blenderCameraRandomOpsDefaultValues; break;
            case 4: defaultsId = ArrayResourceIds.shapeCameraRandomOpsDefaultValues;   break;
            case 5: defaultsId = ArrayResourceIds.mirrorCameraRandomOpsDefaultValues;  break;
            case 6: defaultsId = ArrayResourceIds.blurEditorRandomOpsDefaultValues;    break;
            case 3: defaultsId = ArrayResourceIds.collageCameraRandomOpsDefaultValues; break;
            case 7: defaultsId = ArrayResourceIds.pipEditorRandomOpsDefaultValues;     break;
            case 1: defaultsId = ArrayResourceIds.defaultCameraRandomOpsDefaultValues; break;
            default: defaultsId = ArrayResourceIds.defaultCameraRandomOpsDefaultValues; break;
        }
        String[] defaults = context.getResources().getStringArray(defaultsId);
        // The HashSet drops duplicate defaults and keeps no order.
        Set<String> stringSet = new HashSet<>(Arrays.asList(defaults));
        // The key is the prefix plus the mode, e.g. PREF_SETTINGS_RANDOM_OPS32 for mode 32. The
        // default set is returned when nothing is stored, and peekInstance() is expected to return
        // a store here.
        return PreferenceStore.peekInstance().getStringSet("PREF_SETTINGS_RANDOM_OPS" + mode, stringSet);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Builds the settings list and keeps the mode's random-operation choice in sync with
     * PreferenceStore. It listens for shared-preference changes only between onResume and onPause.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,  Preference.OnPreferenceClickListener {
        /**
         * Parallel arrays filled by bindPreferences: values[i] is what gets stored and entries[i]
         * is its label. defaults seeds the selection when nothing is stored. All three are null
         * until bindPreferences runs.
         */
        private String[] entries;
        private String[] values;
        private String[] defaults;

        /**
         * INTENT_SETTINGS_MODE from the host intent, 1 when absent; it picks the arrays and
         * suffixes the storage key.
         */
        private int mode;

        /**
         * Falls back to the defaults set when no store exists or the key holds nothing, so
         * defaults must already be loaded.
         */
        private Set<String> getSelectedOps() {
            Set<String> stringSet = new HashSet<>(Arrays.asList(defaults));
            return (PreferenceStore.peekInstance() != null) ? PreferenceStore.peekInstance().getStringSet("PREF_SETTINGS_RANDOM_OPS" + mode, stringSet)
                    : stringSet;
        }

        private String buildSummary() {
            Set<String> ops = getSelectedOps();
            String labels = "";
            // Each label is prepended, so the text runs in reverse of the set's iteration order:
            // ops iterated as a then b give "[B]  [A]  ". A value with no entry shows as "[]", and
            // an empty set passes an empty string to the format.
            for (String op : ops) labels = "[" + toLabel(op) + "]  " + labels;
            return getString(R.string.pref_random_operations_summary, labels);
        }

        private void bindPreferences()
        {
            // The starting values of 0 are always overwritten, because every case, default
            // included, sets all three ids.
            int entriesId = 0;
            int valuesId = 0;
            int defaultsId = 0;
            switch (mode) {
                case 11: {
                    entriesId = ArrayResourceIds.defaultEditorRandomOpsEntries;
                    valuesId = ArrayResourceIds.defaultEditorRandomOpsValues;
                    defaultsId = ArrayResourceIds.defaultEditorRandomOpsDefaultValues;
                }
                break;
                case 21: {
                    entriesId = ArrayResourceIds.blenderEditorRandomOpsEntries;
                    valuesId = ArrayResourceIds.blenderEditorRandomOpsValues;
                    defaultsId = ArrayResourceIds.blenderEditorRandomOpsDefaultValues;
                }
                break;
                case 41: {
                    entriesId = ArrayResourceIds.shapeEditorRandomOpsEntries;
                    valuesId = ArrayResourceIds.shapeEditorRandomOpsValues;
                    defaultsId = ArrayResourceIds.shapeEditorRandomOpsDefaultValues;
                }
                break;
                case 51: {
                    entriesId = ArrayResourceIds.mirrorEditorRandomOpsEntries;
                    valuesId = ArrayResourceIds.mirrorEditorRandomOpsValues;
                    defaultsId = ArrayResourceIds.mirrorEditorRandomOpsDefaultValues;
                }
                break;
                case 61: {
                    entriesId = ArrayResourceIds.blurEditorRandomOpsEntries;
                    valuesId = ArrayResourceIds.blurEditorRandomOpsValues;
                    defaultsId = ArrayResourceIds.blurEditorRandomOpsDefaultValues;
                }
                break;
                case 71: {
                    entriesId = ArrayResourceIds.pipCameraRandomOpsEntries;
                    valuesId = ArrayResourceIds.pipCameraRandomOpsValues;
                    defaultsId = ArrayResourceIds.pipCameraRandomOpsDefaultValues;
                }
                break;
                case 101: {
                    entriesId = ArrayResourceIds.squareEditorRandomOpsEntries;
                    valuesId = ArrayResourceIds.squareEditorRandomOpsValues;
                    defaultsId = ArrayResourceIds.squareEditorRandomOpsDefaultValues;
                }
                break;
                case 31: {
                    entriesId = ArrayResourceIds.collageEditorGRandomOpsEntries;
                    valuesId = ArrayResourceIds.collageEditorGRandomOpsValues;
                    defaultsId = ArrayResourceIds.collageEditorGRandomOpsDefaultValues;
                }
                break;
                case 32: {
                    entriesId = ArrayResourceIds.collageEditorSRandomOpsEntries;
                    valuesId = ArrayResourceIds.collageEditorSRandomOpsValues;
                    defaultsId = ArrayResourceIds.collageEditorSRandomOpsDefaultValues;
                }
                break;
                case 33: {
                    entriesId = ArrayResourceIds.collageEditorFRandomOpsEntries;
                    valuesId = ArrayResourceIds.collageEditorFRandomOpsValues;
                    defaultsId = ArrayResourceIds.collageEditorFRandomOpsDefaultValues;
                }
                    break;
                case 2: {
                    entriesId = ArrayResourceIds.blenderCameraRandomOpsEntries;
                    valuesId = ArrayResourceIds.blenderCameraRandomOpsValues;
                    defaultsId = ArrayResourceIds.blenderCameraRandomOpsDefaultValues;
                }
                break;
                case 3: {
                    entriesId = ArrayResourceIds.collageCameraRandomOpsEntries;
                    valuesId = ArrayResourceIds.collageCameraRandomOpsValues;
                    defaultsId = ArrayResourceIds.collageCameraRandomOpsDefaultValues;
                }
                break;
                case 4: {
                    entriesId = ArrayResourceIds.shapeCameraRandomOpsEntries;
                    valuesId = ArrayResourceIds.shapeCameraRandomOpsValues;
                    defaultsId = ArrayResourceIds.shapeCameraRandomOpsDefaultValues;
                }
                break;
                case 5: {
                    entriesId = ArrayResourceIds.mirrorCameraRandomOpsEntries;
                    valuesId = ArrayResourceIds.mirrorCameraRandomOpsValues;
                    defaultsId = ArrayResourceIds.mirrorCameraRandomOpsDefaultValues;
                }
                break;
                case 6: {
                    entriesId = ArrayResourceIds.blurEditorRandomOpsEntries;
                    valuesId = ArrayResourceIds.blurEditorRandomOpsValues;
                    defaultsId = ArrayResourceIds.blurEditorRandomOpsDefaultValues;
                }
                break;
                case 7: {
                    entriesId = ArrayResourceIds.pipEditorRandomOpsEntries;
                    valuesId = ArrayResourceIds.pipEditorRandomOpsValues;
                    defaultsId = ArrayResourceIds.pipEditorRandomOpsDefaultValues;
                }
                break;
                case 1:
                // Mode 1 and any unlisted mode land here.
                default: {
                    entriesId = ArrayResourceIds.defaultCameraRandomOpsEntries;
                    valuesId = ArrayResourceIds.defaultCameraRandomOpsValues;
                    defaultsId = ArrayResourceIds.defaultCameraRandomOpsDefaultValues;
                }
            }

            // entries and values must have the same length, since toLabel indexes values within
            // the bounds of entries.
            entries = getResources().getStringArray(entriesId);
            values = getResources().getStringArray(valuesId);
            defaults = getResources().getStringArray(defaultsId);

            // onCreatePreferences never removes this key, so it is found whenever the settings XML
            // defines it.
            MultiSelectListPreference opsPreference = findPreference("PREF_RANDOM_OPERATIONS");
            opsPreference.setEntries(entries);
            opsPreference.setEntryValues(values);
            // The checked items come from the mode-specific key in PreferenceStore, not from the
            // preference's own saved value.
            opsPreference.setValues(getSelectedOps());
            opsPreference.setSummary(buildSummary());

            // Before the dialog opens, the checked items are reloaded from the store, so changes
            // made elsewhere for this mode show up.
            opsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    opsPreference.setValues(getSelectedOps());
                    return true;
                }
            });

            opsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A non-null set is written to the mode-specific key and the summary is
                    // rebuilt. Returning true in either case lets the preference accept the new
                    // value.
                    if(newValue != null) {
                        PreferenceStore.peekInstance().putStringSet("PREF_SETTINGS_RANDOM_OPS" + mode, (Set<String>)newValue);
                        opsPreference.setSummary(buildSummary());
                    }
                    return true;
                }
            });
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML is inflated before any lookup, and bindPreferences runs last because it
            // needs mode.
            addPreferencesFromResource(XmlResourceIds.editor_camera_settings);
            mode = getActivity().getIntent().getIntExtra("INTENT_SETTINGS_MODE", 1);
            int type = getActivity().getIntent().getIntExtra("INTENT_SETTINGS_TYPE", 1);
            PreferenceCategory category =  findPreference("PREF_SETTINGS");
            // Type 1 drops the three capture options. Any other type drops PREF_LARGE_OUTPUT and,
            // unless the mode is 3, also PREF_RANDOM_EFFECT and PREF_CAPTURE_N; e.g. type 2 with
            // mode 3 keeps all three capture options.
            if(type == 1) {
                category.removePreference(findPreference("PREF_SHOW_AFTER_CAPTURE"));
                category.removePreference(findPreference("PREF_RANDOM_EFFECT"));
                category.removePreference(findPreference("PREF_CAPTURE_N"));
            } else {
                category.removePreference(findPreference("PREF_LARGE_OUTPUT"));
                if(mode == 3) {
                    boolean captureN = PreferenceStore.peekInstance().getBoolean("PREF_CAPTURE_N", false);
                    // PREF_RANDOM_EFFECT gets setEnabled() with the stored PREF_CAPTURE_N value;
                    // onSharedPreferenceChanged repeats this whenever that key changes.
                    findPreference("PREF_RANDOM_EFFECT").setEnabled(captureN);
                } else {
                    category.removePreference(findPreference("PREF_RANDOM_EFFECT"));
                    category.removePreference(findPreference("PREF_CAPTURE_N"));
                }
            }
            bindPreferences();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

        @Override
        public void onPause() {
            // Unregistering here pairs with onResume, so changes made while the fragment is paused
            // do not reach onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only PREF_CAPTURE_N matters: its new boolean, false if missing, sets whether
            // PREF_RANDOM_EFFECT is enabled.
            if(key.equals("PREF_CAPTURE_N")){
                boolean captureN = sharedPreferences.getBoolean(key, false);
                findPreference("PREF_RANDOM_EFFECT").setEnabled(captureN);
            }
        }

        private String toLabel(String value) {
            String label = "";
            // Searches values linearly for the stored string and upper-cases the matching entry,
            // e.g. a match at values[2] yields entries[2] in capitals. No match yields an empty
            // string.
            for (int i = 0; i < entries.length; i++) { if (value.equals(values[i])) { label = entries[i]; break;  } }
            return label.toUpperCase();
        }
    }
}
