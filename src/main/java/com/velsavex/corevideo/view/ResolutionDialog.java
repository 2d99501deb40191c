/*
 * Fills the dialog from two preferences and writes them back only on OK. It then calls the host
 * activity's startGeneration with an empty intent. Cancel changes nothing.
 */
package com.velsavex.corevideo.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velsavex.corephoto.support.PreferenceStore;
import com.velsavex.squarevideo.R;

import app.activity2.BaseVideoEditActivity;

/**
 * Asks for the output size, 1080 ("0") or 720 ("1") on the short side, and whether to ask again;
 * OK starts the generation.
 */
public class ResolutionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only peeks, so PreferenceStore.getInstance must have run before the dialog is created.
        PreferenceStore store = PreferenceStore.peekInstance();
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_resolution, null);
        RadioGroup sizes = view.findViewById(R.id.resolution_rg);
        CheckBox alwaysAsk = view.findViewById(R.id.resolution_ask_cb);
        // A stored value ending in 0 selects 1080, and anything else selects 720. With nothing
        // stored, the default "1" selects 720.
        sizes.check(store.getString("PREF_OUTPUT_VIDEO_RESO", "1").endsWith("0") ? R.id.resolution_1080_rb : R.id.resolution_720_rb);
        alwaysAsk.setChecked(store.getBoolean("PREF_ALWAYS_ASK_RESO", true));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.resolution_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The host must be a BaseVideoEditActivity, or the cast after these writes
                    // throws ClassCastException.
                    store.putString("PREF_OUTPUT_VIDEO_RESO", sizes.getCheckedRadioButtonId() == R.id.resolution_1080_rb ? "0" : "1");
                    store.putBoolean("PREF_ALWAYS_ASK_RESO", alwaysAsk.isChecked());
                    ((BaseVideoEditActivity) requireActivity()).startGeneration(new Intent());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
