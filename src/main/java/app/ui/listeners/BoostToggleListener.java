/*
 * Reacts to the on/off switch of one audio boost effect: the bass boost when kind is 0, the
 * loudness limiter for any other kind. Turning it on enables the paired seek bar, stores the flag
 * and starts EqProService. Turning it off resets that effect's parameters, pushes them to the
 * static DynamicsProcessing instance held by EqProActivity and lets DynamicsHelper record the
 * update. The service is then stopped only when EqProPrefs reports that no effect is still on.
 */
package app.ui.listeners;

import android.content.Intent;
import android.media.audiofx.DynamicsProcessing;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.services.EqProService;

import audio.DynamicsHelper;
import prefs.AppPrefs;

public final class BoostToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: 0 is bass boost, and every other value falls to the
     * loudness branch.
     */
    public final int kind;

    public final SeekBar seekBar;

    public final EqProActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int kind = this.kind;
        EqProActivity eqProActivity = this.activity;
        SeekBar seekBar = this.seekBar;
        switch (kind) {
            default: {
                seekBar.setEnabled(isChecked);
                // commit() writes the flag synchronously, so it is stored before the service is
                // started or stopped below.
                AppPrefs.sharedPreferencesEditor.putBoolean("loudness_pro_on", isChecked);
                AppPrefs.sharedPreferencesEditor.commit();
                Intent intent = new Intent(eqProActivity, EqProService.class);
                if (isChecked) {
                    eqProActivity.startService(intent);
                    return;
                }
                // Turning off resets the static limiter in place, then reapplies it to all
                // channels so the running processor follows.
                DynamicsProcessing.Limiter limiter = EqProActivity.limiter;
                DynamicsHelper.resetLimiter(limiter);
                // A failure to apply the limiter is only printed, so the helper update and the
                // service check below still run.
                try {
                    DynamicsProcessing dynamicsProcessing = EqProActivity.dynamicsProcessing;
                    if (dynamicsProcessing != null) {
                        dynamicsProcessing.setLimiterAllChannelsTo(limiter);
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                DynamicsHelper.updateLimiter(limiter);
                // The service stays alive while isAnyEffectOn reports another effect; it is
                // stopped only when that returns false.
                if (EqProActivity.EqProPrefs.isAnyEffectOn()) return;
                eqProActivity.stopService(intent);
                return;
            }
            case 0: {
                seekBar.setEnabled(isChecked);
                AppPrefs.sharedPreferencesEditor.putBoolean("bass_boost_pro_on", isChecked);
                AppPrefs.sharedPreferencesEditor.commit();
                Intent intent = new Intent(eqProActivity, EqProService.class);
                if (isChecked) {
                    eqProActivity.startService(intent);
                    return;
                }
                DynamicsProcessing.Eq preEq = EqProActivity.preEq;
                // Only the first band of the pre-EQ is reset; the other bands keep their gains.
                DynamicsHelper.resetBandGain(DynamicsHelper.getFirstBand(preEq));
                try {
                    DynamicsProcessing dynamicsProcessing = EqProActivity.dynamicsProcessing;
                    if (dynamicsProcessing != null) {
                        dynamicsProcessing.setPreEqAllChannelsTo(preEq);
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                DynamicsHelper.updateEq(preEq);
                if (EqProActivity.EqProPrefs.isAnyEffectOn()) return;
                eqProActivity.stopService(intent);
                return;
            }
        }
    }

    public BoostToggleListener(int kind, SeekBar seekBar, EqProActivity eqProActivity) {
        this.kind = kind;
        this.seekBar = seekBar;
        this.activity = eqProActivity;
    }
}
