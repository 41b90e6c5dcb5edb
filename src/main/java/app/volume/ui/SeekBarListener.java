/*
 * Saves each move of one effect row's seek bar into the preference that EffectsAdapter reads, then
 * updates that row's value text, but only while the effect is on.
 */
package app.volume.ui;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.SettingsActivity;
import prefs.AppPrefs;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final RecyclerView.ViewHolder holder;
    /**
     * Row position from 0 to 3, used as the effect index for every EffectUtils call.
     */
    public final int band;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so setProgress calls are saved too, but only while the effect
        // is on.
        if (EffectsAdapter.EffectUtils.isEffectOn(band)) {
            int value;
            switch (band) {
                default:
                    value = 0;
                    break;
                case 0: {
                    value = progress;
                    break;
                }
                case 1: {
                    value = progress;
                    break;
                }
                case 2: {
                    // Reverses the shift made in onBindViewHolder: with a minimum of -1000,
                    // progress 1500 is stored as 500.
                    value = progress + SettingsActivity.SettingsValues.getLoudnessMinValue();
                    break;
                }
            }

            SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
            editor.putInt("fx_" + EffectsAdapter.EffectUtils.getEffectKey(band) + "_value", value);

            // commit writes synchronously on every progress step.
            editor.commit();

            // The cast relies on this listener being attached only to SeekBarHolder rows.
            TextView valueView = ((EffectsAdapter.SeekBarHolder) holder).valueView;
            if (valueView != null) {
                valueView.setText(EffectsAdapter.EffectUtils.formatValue(band, value));
            }
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public SeekBarListener(int band, RecyclerView.ViewHolder holder) {
        this.band = band;
        this.holder = holder;
    }
}
