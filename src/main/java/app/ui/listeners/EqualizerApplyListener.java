/*
 * Puts saved equalizer and effect settings back when its view is clicked. The preset, on flag,
 * four effect values and four effect on flags captured at construction are written to the shared
 * preferences and committed. The current destination is then reloaded so it reads them back. When
 * MainActivity.Companion.isServiceNeeded() is true, a mode extra is added to the service intent
 * for each active effect, and the service is started.
 */
package app.ui.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.view.View;


import app.volume.ui.EffectsAdapter;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.MainActivity;
import prefs.AppPrefs;

public final class EqualizerApplyListener implements View.OnClickListener {
    
    public final int preset;
    public final boolean equalizerOn;
    /**
     * Both arrays need at least four entries, indexed by effect 0 to 3; a null element throws
     * NullPointerException when unboxed for putInt or putBoolean.
     */
    public final Integer[] oldFxValues;
    public final Boolean[] oldFxStates;
    public final MainActivity activity;
    public final Intent serviceIntent;
    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
        editor.putInt("equalizer_preset", this.preset);
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", this.equalizerOn);
        // The four effect slots are fixed at indices 0 to 3, matching the mode_fx0 to mode_fx3
        // extras set below.
        for (int i = 0; i < 4; i++) {
            AppPrefs.sharedPreferencesEditor.putInt("fx_" + EffectsAdapter.EffectUtils.getEffectKey(i) + "_value", this.oldFxValues[i]);
        }
        for (int i = 0; i < 4; i++) {
            AppPrefs.sharedPreferencesEditor.putBoolean("fx_" + EffectsAdapter.EffectUtils.getEffectKey(i) + "_on", this.oldFxStates[i]);
        }
        // The commit must happen before reloadCurrentDestination and the isEffectOn checks, which read the
        // stored values back.
        AppPrefs.sharedPreferencesEditor.commit();
        this.activity.reloadCurrentDestination();
        if (MainActivity.Companion.isServiceNeeded()) {
            // Tell the service which effects are active
            SharedPreferences prefs = AppPrefs.sharedPreferences;
            AudioEffect equalizer = MyApplication.equalizer;
            // The live equalizer's enabled state is only the fallback when equalizer_on is absent;
            // since the flag was just committed, the stored value decides.
            if (prefs.getBoolean("equalizer_on", equalizer != null && equalizer.getEnabled())) {
                this.serviceIntent.putExtra("mode_eq", true);
            }
            if (EffectsAdapter.EffectUtils.isEffectOn(0)) {
                this.serviceIntent.putExtra("mode_fx0", true);
            }
            if (EffectsAdapter.EffectUtils.isEffectOn(1)) {
                this.serviceIntent.putExtra("mode_fx1", true);
            }
            if (EffectsAdapter.EffectUtils.isEffectOn(2)) {
                this.serviceIntent.putExtra("mode_fx2", true);
            }
            if (EffectsAdapter.EffectUtils.isEffectOn(3)) {
                this.serviceIntent.putExtra("mode_fx3", true);
            }
            // Extras are only added here, never removed, so an intent reused across clicks keeps
            // any mode extra set on an earlier click.
            this.activity.startService(this.serviceIntent);
        }
    }
    public EqualizerApplyListener(int preset, boolean equalizerOn, Integer[] oldFxValues, Boolean[] oldFxStates, MainActivity activity, Intent serviceIntent) {
        this.preset = preset;
        this.equalizerOn = equalizerOn;
        this.oldFxValues = oldFxValues;
        this.oldFxStates = oldFxStates;
        this.activity = activity;
        this.serviceIntent = serviceIntent;
    }
}
