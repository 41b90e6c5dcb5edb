/*
 * Handles the bass boost seek bar. Each progress change is saved as a gain of progress/100 dB and
 * applied to the single pre-EQ band. That band is pushed to the shared DynamicsProcessing when one
 * exists, and the value is shown as a percentage of the bar's maximum.
 */
package com.briviria.volumeman.activities;

import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import audio.DynamicsHelper;

import prefs.AppPrefs;

public final class BassBoostSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final TextView valueText;
    public final SeekBar seekBar;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppPrefs.sharedPreferencesEditor.putFloat("bass_boost_pro_band_level", ((float) progress / 100.0f));
        AppPrefs.sharedPreferencesEditor.commit();

        // The gain is read back from the pref just committed, so it equals progress/100.
        DynamicsHelper.getFirstBand(EqProActivity.preEq).setGain(EqProActivity.EqProPrefs.getBassBoostBandLevel());

        try {
            if (EqProActivity.dynamicsProcessing != null) {
                EqProActivity.dynamicsProcessing.setPreEqAllChannelsTo(EqProActivity.preEq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Percent of the maximum: progress 750 of max 1500 shows +50.0%.
        String value = "+" + (new DecimalFormat("0.0")).format((float) progress / this.seekBar.getMax() * 100f) + "%";

        this.valueText.setText(value);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public BassBoostSeekListener(TextView valueText, SeekBar seekBar) {
        this.valueText = valueText;
        this.seekBar = seekBar;
    }

}
