/*
 * Turns a band's seek bar position into a gain and pushes it to the post-EQ stage. Once
 * EqProActivity.instance is ready, each move saves every band's gain to shared preferences and
 * selects the last (custom) preset. Then, ready or not, the band's stored level is read back, set
 * on EqProActivity.postEq and applied to all channels of dynamicsProcessing when it exists.
 * Finally the row's gain label is refreshed.
 */
package app.volume.ui;

import android.media.audiofx.DynamicsProcessing;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briviria.volumeman.activities.EqProActivity;

import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;

public final class EqBandSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int bandIndex;
    public final String[] presets;
    public final EqBandAdapter.EqBandHolder holder;
    public final EqBandAdapter adapter;

    public EqBandSeekListener(int bandIndex, String[] presets, EqBandAdapter.EqBandHolder eqBandHolder, EqBandAdapter eqBandAdapter) {
        this.bandIndex = bandIndex;
        this.presets = presets;
        holder = eqBandHolder;
        adapter = eqBandAdapter;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        EqBandAdapter eqBandAdapter = this.adapter;
        if (EqProActivity.instance != null && EqProActivity.instance.ready) {
            // a manual change stores all current gains and switches to the custom preset (the last entry)
            int bandCount = EqProActivity.bandCount;
            // The other bands are saved from their live postEq gains before this band changes, so
            // switching to custom keeps the current curve.
            for (int otherBand = 0; otherBand < bandCount; otherBand++) {
                if (otherBand != bandIndex) {
                    String str = "pro_band_level_" + otherBand;
                    if (AppPrefs.sharedPreferencesEditor != null) {
                        AppPrefs.sharedPreferencesEditor.putFloat(str, EqProActivity.postEq.getBand(otherBand).getGain());
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                        throw null;
                    }
                }
            }
            String str2 = "pro_band_level_" + bandIndex;
            EqProActivity eqProActivity = EqProActivity.instance;
            TextView btnEqPreset = eqProActivity != null ? eqProActivity.getBtnEqPreset() : null;
            if (btnEqPreset != null) {
                // With a null preset list the button text becomes null and the stored preset index
                // becomes 0.
                btnEqPreset.setText(presets != null ? presets[presets.length - 1] : null);
            }
            if (AppPrefs.sharedPreferencesEditor != null) {
                // Progress maps back as p / 100 - 15: 1850 gives 3.5 dB and 0 gives -15 dB.
                AppPrefs.sharedPreferencesEditor.putFloat(str2, (progress / 100.0f) + -15.0f);
                AppPrefs.sharedPreferencesEditor.putInt("pro_preset_index", presets != null ? presets.length - 1 : 0);
                // commit writes synchronously, so the read below sees the value just stored.
                AppPrefs.sharedPreferencesEditor.commit();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                throw null;
            }
        }
        DynamicsProcessing.Eq eq = EqProActivity.postEq;
        DynamicsProcessing.EqBand band = eq.getBand(bandIndex);
        if (AppPrefs.sharedPreferences != null) {
            // Before the activity is ready the progress is ignored, and the stored level (or the
            // band's current gain if none is stored) is reapplied.
            band.setGain(AppPrefs.sharedPreferences.getFloat("pro_band_level_" + bandIndex, EqProActivity.postEq.getBand(bandIndex).getGain()));
            DynamicsProcessing dynamicsProcessing = EqProActivity.dynamicsProcessing;
            if (dynamicsProcessing != null) {
                dynamicsProcessing.setPostEqAllChannelsTo(eq);
            }
            TextView textView = holder.gainLabel;
            if (textView != null) {
                textView.setText(eqBandAdapter.formatBandGain(bandIndex));
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
        throw null;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
