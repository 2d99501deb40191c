package app.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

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
/**
 * Hosts SettingsFragment and an ad banner. The fragment reads INTENT_SETTINGS_MODE and
 * INTENT_SETTINGS_TYPE from this activity's intent.
 */
public class SettingsActivity extends AppCompatActivity {

    private RectAdManager adBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_and_camera_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, new SettingsFragment());
        fragmentTransaction.commit();

        initAdBanner();
    }

    @Override
    public void onDestroy() {
        // adBanner is null if destruction happens before initAdBanner assigned it.
        if (adBanner != null) adBanner.destroy();
        super.onDestroy();
    }

    private void initAdBanner() {
        adBanner = new RectAdManager(this, (ViewGroup) findViewById(R.id.adv_ll), true);
    }

    // Stored random operations for the mode, falling back to the mode's default set.
    public static Set<String> getDefaultRandomOps(int mode, Context context) {
        // The stored key is per mode: mode 21 reads "PREF_SETTINGS_RANDOM_OPS21". Unlisted modes
        // fall back to the default camera set. A stored set, even an empty one, wins over these
        // defaults.
        int defVal;
        switch (mode) {
            case 11:  defVal = ArrayResourceIds.defaultEditorRandomOpsDefaultValues;      break;
            case 21:  defVal = ArrayResourceIds.blenderEditorRandomOpsDefaultValues;      break;
            case 41:  defVal = ArrayResourceIds.shapeEditorRandomOpsDefaultValues;        break;
            case 51:  defVal = ArrayResourceIds.mirrorEditorRandomOpsDefaultValues;       break;
            case 61:  defVal = ArrayResourceIds.blurEditorRandomOpsDefaultValues;         break;
            case 71:  defVal = ArrayResourceIds.pipCameraRandomOpsDefaultValues;          break;
            case 101: defVal = ArrayResourceIds.squareEditorRandomOpsDefaultValues;       break;
            case 31:  defVal = ArrayResourceIds.collageEditorGRandomOpsDefaultValues;       break;
            case 32:  defVal = ArrayResourceIds.collageEditorSRandomOpsDefaultValues;       break;
            case 33:  defVal = ArrayResourceIds.collageEditorFRandomOpsDefaultValues;       break;

            case 2: defVal = ArrayResourceIds.blenderCameraRandomOpsDefaultValues; break;
            case 4: defVal = ArrayResourceIds.shapeCameraRandomOpsDefaultValues;   break;
            case 5: defVal = ArrayResourceIds.mirrorCameraRandomOpsDefaultValues;  break;
            case 6: defVal = ArrayResourceIds.blurEditorRandomOpsDefaultValues;    break;
            case 3: defVal = ArrayResourceIds.collageCameraRandomOpsDefaultValues; break;
            case 7: defVal = ArrayResourceIds.pipEditorRandomOpsDefaultValues;     break;
            case 1: defVal = ArrayResourceIds.defaultCameraRandomOpsDefaultValues; break;
            default: defVal = ArrayResourceIds.defaultCameraRandomOpsDefaultValues; break;
        }
        String[] meme = context.getResources().getStringArray(defVal);
        Set<String> stringSet = new HashSet<>(Arrays.asList(meme));
        // No null check here: PreferenceStore must already exist, which CorePhotoApp.onCreate
        // arranges.
        return PreferenceStore.peekInstance().getStringSet("PREF_SETTINGS_RANDOM_OPS" + mode, stringSet);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, so none reach the superclass.
        return true;
    }

    /**
     * One random-operations list serves every mode. Its selection is saved under the per-mode
     * store key rather than under the preference's own key.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,  Preference.OnPreferenceClickListener {
        private String[] entries;
        private String[] values;
        private String[] defaults;

        private int mode;

        /**
         * defaults must already be loaded by bindPreferences. Without a store, the defaults
         * themselves are returned.
         */
        private Set<String> getSelectedOps() {
            Set<String> stringSet = new HashSet<>(Arrays.asList(defaults));
            return (PreferenceStore.peekInstance() != null) ? PreferenceStore.peekInstance().getStringSet("PREF_SETTINGS_RANDOM_OPS" + mode, stringSet)
                    : stringSet;
        }

        /**
         * Each label is prepended, so the text runs in reverse of the HashSet's unspecified order.
         * Selecting a then b can give "[B]  [A]  ".
         */
        private String buildSummary() {
            Set<String> ops = getSelectedOps();
            String res = "";
            for (String op : ops) res = "[" + toLabel(op) + "]  " + res;
            return getString(R.string.pref_random_operations_summary, res);
        }

        /**
         * mode picks three parallel arrays. entries and values must match index for index, because
         * toLabel reads both with the same i. Mode 1 and any unknown mode use the default camera
         * arrays.
         */
        private void bindPreferences()
        {
            int defEntry = 0;
            int defVal = 0;
            int defDef = 0;
            switch (mode) {
                case 11: {
                    defEntry = ArrayResourceIds.defaultEditorRandomOpsEntries;
                    defVal = ArrayResourceIds.defaultEditorRandomOpsValues;
                    defDef = ArrayResourceIds.defaultEditorRandomOpsDefaultValues;
                }
                break;
                case 21: {
                    defEntry = ArrayResourceIds.blenderEditorRandomOpsEntries;
                    defVal = ArrayResourceIds.blenderEditorRandomOpsValues;
                    defDef = ArrayResourceIds.blenderEditorRandomOpsDefaultValues;
                }
                break;
                case 41: {
                    defEntry = ArrayResourceIds.shapeEditorRandomOpsEntries;
                    defVal = ArrayResourceIds.shapeEditorRandomOpsValues;
                    defDef = ArrayResourceIds.shapeEditorRandomOpsDefaultValues;
                }
                break;
                case 51: {
                    defEntry = ArrayResourceIds.mirrorEditorRandomOpsEntries;
                    defVal = ArrayResourceIds.mirrorEditorRandomOpsValues;
                    defDef = ArrayResourceIds.mirrorEditorRandomOpsDefaultValues;
                }
                break;
                case 61: {
                    defEntry = ArrayResourceIds.blurEditorRandomOpsEntries;
                    defVal = ArrayResourceIds.blurEditorRandomOpsValues;
                    defDef = ArrayResourceIds.blurEditorRandomOpsDefaultValues;
                }
                break;
                case 71: {
                    defEntry = ArrayResourceIds.pipCameraRandomOpsEntries;
                    defVal = ArrayResourceIds.pipCameraRandomOpsValues;
                    defDef = ArrayResourceIds.pipCameraRandomOpsDefaultValues;
                }
                break;
                case 101: {
                    defEntry = ArrayResourceIds.squareEditorRandomOpsEntries;
                    defVal = ArrayResourceIds.squareEditorRandomOpsValues;
                    defDef = ArrayResourceIds.squareEditorRandomOpsDefaultValues;
                }
                break;
                case 31: {
                    defEntry = ArrayResourceIds.collageEditorGRandomOpsEntries;
                    defVal = ArrayResourceIds.collageEditorGRandomOpsValues;
                    defDef = ArrayResourceIds.collageEditorGRandomOpsDefaultValues;
                }
                break;
                case 32: {
                    defEntry = ArrayResourceIds.collageEditorSRandomOpsEntries;
                    defVal = ArrayResourceIds.collageEditorSRandomOpsValues;
                    defDef = ArrayResourceIds.collageEditorSRandomOpsDefaultValues;
                }
                break;
                case 33: {
                    defEntry = ArrayResourceIds.collageEditorFRandomOpsEntries;
                    defVal = ArrayResourceIds.collageEditorFRandomOpsValues;
                    defDef = ArrayResourceIds.collageEditorFRandomOpsDefaultValues;
                }
                    break;
                case 2: {
                    defEntry = ArrayResourceIds.blenderCameraRandomOpsEntries;
                    defVal = ArrayResourceIds.blenderCameraRandomOpsValues;
                    defDef = ArrayResourceIds.blenderCameraRandomOpsDefaultValues;
                }
                break;
                case 3: {
                    defEntry = ArrayResourceIds.collageCameraRandomOpsEntries;
                    defVal = ArrayResourceIds.collageCameraRandomOpsValues;
                    defDef = ArrayResourceIds.collageCameraRandomOpsDefaultValues;
                }
                break;
                case 4: {
                    defEntry = ArrayResourceIds.shapeCameraRandomOpsEntries;
                    defVal = ArrayResourceIds.shapeCameraRandomOpsValues;
                    defDef = ArrayResourceIds.shapeCameraRandomOpsDefaultValues;
                }
                break;
                case 5: {
                    defEntry = ArrayResourceIds.mirrorCameraRandomOpsEntries;
                    defVal = ArrayResourceIds.mirrorCameraRandomOpsValues;
                    defDef = ArrayResourceIds.mirrorCameraRandomOpsDefaultValues;
                }
                break;
                case 6: {
                    defEntry = ArrayResourceIds.blurEditorRandomOpsEntries;
                    defVal = ArrayResourceIds.blurEditorRandomOpsValues;
                    defDef = ArrayResourceIds.blurEditorRandomOpsDefaultValues;
                }
                break;
                case 7: {
                    defEntry = ArrayResourceIds.pipEditorRandomOpsEntries;
                    defVal = ArrayResourceIds.pipEditorRandomOpsValues;
                    defDef = ArrayResourceIds.pipEditorRandomOpsDefaultValues;
                }
                break;
                case 1:
                default: {
                    defEntry = ArrayResourceIds.defaultCameraRandomOpsEntries;
                    defVal = ArrayResourceIds.defaultCameraRandomOpsValues;
                    defDef = ArrayResourceIds.defaultCameraRandomOpsDefaultValues;
                }
            }

            // Loaded before getSelectedOps and buildSummary below, which read defaults and
            // entries.
            entries = getResources().getStringArray(defEntry);
            values = getResources().getStringArray(defVal);
            defaults = getResources().getStringArray(defDef);

            MultiSelectListPreference mslp = (MultiSelectListPreference)findPreference((CharSequence) "PREF_RANDOM_OPERATIONS");
            mslp.setEntries(entries);
            mslp.setEntryValues(values);
            // The shown selection comes from the per-mode store, not from the value persisted
            // under PREF_RANDOM_OPERATIONS.
            mslp.setValues(getSelectedOps());
            mslp.setSummary(buildSummary());

            mslp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The selection is reloaded on each click because PREF_RANDOM_OPERATIONS is
                    // shared by all modes while the real value is kept per mode.
                    mslp.setValues(getSelectedOps());
                    return true;
                }
            });

            mslp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A null value stores nothing, yet the change is still accepted by returning
                    // true.
                    if(newValue != null) {
                        PreferenceStore.peekInstance().putStringSet("PREF_SETTINGS_RANDOM_OPS" + mode, (Set<String>)newValue);
                        mslp.setSummary(buildSummary());
                    }
                    return true;
                }
            });
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(XmlResourceIds.editor_camera_settings);
            // Both extras default to 1 when the intent omits them.
            mode = getActivity().getIntent().getIntExtra("INTENT_SETTINGS_MODE", 1);
            int type = getActivity().getIntent().getIntExtra("INTENT_SETTINGS_TYPE", 1);
            PreferenceCategory pc =  (PreferenceCategory) findPreference((CharSequence) "PREF_SETTINGS");
            // Type 1 drops the capture-related entries. Other types drop PREF_LARGE_OUTPUT, and
            // only mode 3 keeps the random-effect and capture-N entries.
            if(type == 1) {
                pc.removePreference(findPreference((CharSequence) "PREF_SHOW_AFTER_CAPTURE"));
                pc.removePreference(findPreference((CharSequence) "PREF_RANDOM_EFFECT"));
                pc.removePreference(findPreference((CharSequence) "PREF_CAPTURE_N"));
            } else {
                pc.removePreference(findPreference((CharSequence) "PREF_LARGE_OUTPUT"));
                if(mode == 3) {
                    boolean bCaptureN = PreferenceStore.peekInstance().getBoolean("PREF_CAPTURE_N", false);
                    // PREF_RANDOM_EFFECT gets setEnabled() with the stored PREF_CAPTURE_N value;
                    // onSharedPreferenceChanged repeats this whenever that key changes.
                    findPreference((CharSequence) "PREF_RANDOM_EFFECT").setEnabled(bCaptureN);
                } else {
                    pc.removePreference(findPreference((CharSequence) "PREF_RANDOM_EFFECT"));
                    pc.removePreference(findPreference((CharSequence) "PREF_CAPTURE_N"));
                }
            }
            // Must run after mode is set, since its switch reads mode.
            bindPreferences();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

        @Override
        public void onPause() {
            // Unregistered here to pair with registration in onResume; changes made while paused
            // are not seen.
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
            if(key.equals("PREF_CAPTURE_N")){
                boolean btemp = sharedPreferences.getBoolean(key, false);
                findPreference((CharSequence) "PREF_RANDOM_EFFECT").setEnabled(btemp);
            }
        }

        /**
         * Linear search over entries, indexing values with the same i, so values must be at least
         * as long. An unknown value yields an empty label.
         */
        private String toLabel(String value) {
            String label = "";
            for (int i = 0; i < entries.length; i++) { if (value.equals(values[i])) { label = entries[i]; break;  } }
            return label.toUpperCase();
        }
    }
}
