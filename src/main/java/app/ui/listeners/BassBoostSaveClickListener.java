/*
 * Handles the save button of the settings dialogs for the bass boost frequency and maximum gain.
 * The constructor's parameter order picks the action: (input, settings, context, dialog) saves the
 * frequency, and (input, settings, dialog, context) saves the max gain. Each branch checks the
 * typed text with settings.isValueInRange, writes the value as a float to the settings
 * preferences, dismisses the dialog and shows a toast. Text that fails the check leaves the dialog
 * open with nothing saved.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.DynamicsProcessing;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import audio.DynamicsHelper;

import kotlin.jvm.internal.Intrinsics;

import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.activities.SettingsActivity;
import com.briviria.volumeman.services.EqProService;

import prefs.AppPrefs;

public final class BassBoostSaveClickListener implements View.OnClickListener {

    // 0 - save the bass boost frequency
    // 1 - save the bass boost max gain
    public final int action;
    public final EditText input;
    public final SettingsActivity.PreferenceClickListener settings;

    public final Context context;
    public final androidx.appcompat.app.AlertDialog dialog;

    /**
     * The two constructors differ only in the order of dialog and context, so swapping those
     * arguments selects the other action.
     */
    public BassBoostSaveClickListener(EditText input, SettingsActivity.PreferenceClickListener settings,
                                      Context context, androidx.appcompat.app.AlertDialog dialog) {
        action = 0;
        this.input = input;
        this.settings = settings;
        this.context = context;
        this.dialog = dialog;
    }

    public BassBoostSaveClickListener(EditText input, SettingsActivity.PreferenceClickListener settings,
                                      androidx.appcompat.app.AlertDialog dialog, Context context) {
        action = 1;
        this.input = input;
        this.settings = settings;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> {
                Intrinsics.checkNotNullParameter(settings, "this$0");

                // String.valueOf on a null input yields "null", which the range check receives
                // like any other text.
                String frequency = String.valueOf(input != null ? input.getText() : null);

                if (settings.isValueInRange(31, 500, frequency)) {
                    final int freq = Integer.parseInt(frequency);

                    // DynamicsProcessing exists only from API 28, so older devices get only the
                    // preference writes below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        EqProActivity instance = EqProActivity.instance;

                        if (EqProActivity.EqProPrefs.isBassBoostOn()) {
                            DynamicsProcessing.Eq preEq = EqProActivity.preEq;

                            // With bass boost on, the first pre-EQ band goes through resetBandGain
                            // and the Eq is applied to all channels before the new frequency is
                            // stored.
                            DynamicsHelper.resetBandGain(DynamicsHelper.getFirstBand(preEq));

                            try {
                                DynamicsProcessing dynamicsProcessing = EqProActivity.dynamicsProcessing;
                                if (dynamicsProcessing != null) {
                                    dynamicsProcessing.setPreEqAllChannelsTo(preEq);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        EqProActivity instance1 = EqProActivity.instance;

                        if (EqProActivity.EqProPrefs.isAnyEffectOn()) {
                            Intent eqProServiceIntent = new Intent(context, EqProService.class);

                            Context settingsContext = settings.getContext();

                            // Stops and then starts the service when any effect is on; a null
                            // settings context skips both calls.
                            if (settingsContext != null) settingsContext.stopService(eqProServiceIntent);
                            if (settingsContext != null) settingsContext.startService(eqProServiceIntent);
                        }
                    }

                    // The band level is zeroed in the app preferences, while the frequency goes to
                    // the settings preferences.
                    AppPrefs.sharedPreferencesEditor.putFloat("bass_boost_pro_band_level", 0.0F);
                    AppPrefs.sharedPreferencesEditor.commit();
                    // The int widens to float, so 120 is stored as 120.0.
                    AppPrefs.settingsEditor.putFloat("bass_boost_frequency", freq);
                    AppPrefs.settingsEditor.commit();

                    dialog.dismiss();

                    Toast.makeText(context, 2131886409, Toast.LENGTH_SHORT).show();
                }
            }
            default -> {
                Intrinsics.checkNotNullParameter(settings, "this$0");

                String maxGain = String.valueOf(input != null ? input.getText() : null);

                // Gain accepts 1 to 30, and unlike the frequency branch this one touches no effect
                // or service.
                if (settings.isValueInRange(1, 30, maxGain)) {
                    final int max = Integer.parseInt(maxGain);

                    AppPrefs.settingsEditor.putFloat("bass_boost_max_gain", max);
                    AppPrefs.settingsEditor.commit();
                    dialog.dismiss();

                    Toast.makeText(context, 2131886409, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
