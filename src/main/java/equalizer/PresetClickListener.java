/*
 * Opens a single-choice dialog over fragment.arrayEqPreset with the stored preset checked; the
 * dialog closes on the first pick, and Cancel leaves the stored preset untouched.
 */
package equalizer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.briviria.volumeman.R;
import com.briviria.volumeman.ui.equalizer.EqualizerFragment;

import app.volume.ui.EqualizerAdapter;
import prefs.AppPrefs;

/**
 * The preset button: lists the device's presets plus Custom, stores the choice as
 * equalizer_preset (-1 for Custom) and relabels the button.
 */
public final class PresetClickListener implements View.OnClickListener {
    public final EqualizerFragment fragment;
    public final short numberOfPresets;

    public PresetClickListener(EqualizerFragment fragment, short numberOfPresets) {
        this.fragment = fragment;
        this.numberOfPresets = numberOfPresets;
    }

    @Override
    public final void onClick(View view) {
        Context context = fragment.getContext();
        // A detached fragment has no context, so no dialog opens.
        if (context == null) {
            return;
        }
        int preset = EqualizerAdapter.EqualizerState.getCurrentPreset();
        // The last entry, Custom, stands for the stored preset -1.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setNegativeButton(R.string.dialog_cancel, (DialogInterface.OnClickListener) null);
        // Example: with 5 device presets and a stored -1, item 5, Custom, is checked.
        builder.setSingleChoiceItems(fragment.arrayEqPreset, preset != -1 ? preset : numberOfPresets, (dialog, which) -> {
            // Picking item 5 stores -1 and picking 2 stores 2; commit writes synchronously before
            // the label is updated.
            AppPrefs.sharedPreferencesEditor.putInt("equalizer_preset", which != numberOfPresets ? which : -1);
            AppPrefs.sharedPreferencesEditor.commit();
            fragment.updatePresetLabel();
            dialog.dismiss();
        });
        builder.show();
    }
}
