/*
 * Saves an equalizer band's seek bar position in shared preferences as that band's custom level,
 * then refreshes the level label and the fragment's preset label. It runs on every progress
 * change, including ones set in code such as BandInputConfirmListener's, because fromUser is
 * ignored. Moving a band while a preset is active first switches to the custom setting (-1) and
 * copies every other band's level from the equalizer. EqualizerState.getBandLevel reads
 * preferences only in custom mode, so it then finds a complete set. This method does not call
 * setBandLevel on the equalizer.
 */
package app.volume.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.ui.equalizer.EqualizerFragment;

import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;

public final class BandSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final EqualizerAdapter adapter;
    public final EqualizerAdapter.BandViewHolder holder;
    public final Equalizer equalizer;
    public final int band;
    /**
     * The band's lowest level in hundredths of a dB; progress counts up from it.
     */
    public final short baseLevel;

    public BandSeekBarListener(Equalizer equalizer, int band, short baseLevel, EqualizerAdapter.BandViewHolder bandViewHolder, EqualizerAdapter equalizerAdapter) {
        this.equalizer = equalizer;
        this.band = band;
        this.baseLevel = baseLevel;
        this.holder = bandViewHolder;
        this.adapter = equalizerAdapter;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }
        PackageInfo packageInfo = MyApplication.packageInfo;
        AudioEffect audioEffect = MyApplication.equalizer;
        // Nothing is stored while the equalizer is switched off in preferences.
        if (sharedPreferences.getBoolean("equalizer_on", audioEffect != null && audioEffect.getEnabled())) {
            SharedPreferences sharedPreferences2 = AppPrefs.sharedPreferences;
            if (sharedPreferences2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                throw null;
            }
            PackageInfo packageInfo2 = MyApplication.packageInfo;
            Equalizer equalizer = MyApplication.equalizer;
            int band = this.band;
            // Any preset value other than -1 triggers the switch to custom. This includes the
            // default taken from the live equalizer when no preset is saved.
            if (sharedPreferences2.getInt("equalizer_preset", equalizer != null ? equalizer.getCurrentPreset() : (short) 0) != -1) {
                SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                if (editor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                    throw null;
                }
                editor.putInt("equalizer_preset", -1);
                Equalizer equalizer2 = this.equalizer;
                short numberOfBands = equalizer2.getNumberOfBands();
                for (int index = 0; index < numberOfBands; index++) {
                    // The moved band is skipped because its level is written below from the bar's
                    // position.
                    if (index != band) {
                        String key = "band_level_" + index;
                        SharedPreferences.Editor editor2 = AppPrefs.sharedPreferencesEditor;
                        if (editor2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                            throw null;
                        }
                        editor2.putInt(key, equalizer2.getBandLevel((short) index));
                    }
                }
            }
            String bandKey = "band_level_" + band;
            SharedPreferences.Editor editor3 = AppPrefs.sharedPreferencesEditor;
            if (editor3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                throw null;
            }
            // Example: a base of -1500 and progress 1850 store 350, which the label shows as
            // "+3.5dB".
            editor3.putInt(bandKey, progress + this.baseLevel);
            SharedPreferences.Editor editor4 = AppPrefs.sharedPreferencesEditor;
            if (editor4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                throw null;
            }
            // The edits become visible to readers only once committed. This must therefore come
            // before getBandLabel reads the level back.
            editor4.commit();
            TextView textView = this.holder.levelLabel;
            if (textView != null) {
                textView.setText(this.adapter.getBandLabel(band));
            }
            EqualizerFragment equalizerFragment = EqualizerFragment.instance;
            EqualizerFragment equalizerFragment2 = EqualizerFragment.instance;
            if (equalizerFragment2 != null) {
                // The fragment reference is static; the preset label update is skipped when it is
                // null.
                equalizerFragment2.updatePresetLabel();
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
