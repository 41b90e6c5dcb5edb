/*
 * Toggles the app's main audio service and five stored effect flags, the equalizer plus four
 * effects, from a quick settings tile. onStartListening mirrors in the tile whether the service
 * runs and, when it does, loads the five flags into fields and restarts the service with mode
 * extras. onClick reads the tile state: from active it stores every flag as false and stops the
 * service unless the volume lock is on. From inactive it starts the service with extras built from
 * the fields and writes those fields back. Either way it redraws the tile and asks an open
 * MainActivity to reload its current destination.
 */
package com.briviria.volumeman.services.tiles;

import androidx.core.content.ContextCompat;

import state.ServiceState;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.AppService;

import prefs.AppPrefs;

import app.volume.ui.EffectsAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class EqualizerTileService extends TileService {
    /**
     * The initial true values mean that if onStartListening never saw the service running, the
     * first switch-on requests all five modes and stores all five flags as true.
     */
    public boolean equalizerOn = true;
    public boolean fxBassBoostOn = true;
    public boolean fxVirtualizerOn = true;
    public boolean fxLoudnessEnhancerOn = true;
    public boolean fxPresetReverbOn = true;

    @Override
    public final void onClick() {
        // getInt returns 0 for an absent key, so a missing date blocks the click just like an
        // explicit 0, leaving only super.onClick.
        boolean policyAccepted = true;
        SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
        if (sharedPreferences != null) {
            // The tile only acts once the privacy policy has been accepted
            if (sharedPreferences.getInt("privacy_policy_date", 0) == 0) {
                policyAccepted = false;
            }
            // One intent is used to stop or to start; mode extras are added to it only on the
            // start path.
            Intent intent = new Intent(this, AppService.class);
            Tile qsTile = getQsTile();
            if (policyAccepted) {
                // Only active and inactive trigger changes; any other state leaves preferences
                // untouched but still refreshes the tile and reloads MainActivity.
                int state = qsTile.getState();
                if (state != Tile.STATE_INACTIVE) {
                    if (state == Tile.STATE_ACTIVE) {
                        // The five false values are committed before the service may be stopped,
                        // so preferences already read as off when it goes down.
                        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", false);
                        AppPrefs.sharedPreferencesEditor.putBoolean("fx_bass_boost_on", false);
                        AppPrefs.sharedPreferencesEditor.putBoolean("fx_virtualizer_on", false);
                        AppPrefs.sharedPreferencesEditor.putBoolean("fx_loudness_enhancer_on", false);
                        AppPrefs.sharedPreferencesEditor.putBoolean("fx_preset_reverb_on", false);
                        AppPrefs.sharedPreferencesEditor.commit();
                        SharedPreferences sharedPreferences2 = AppPrefs.sharedPreferences;
                        if (sharedPreferences2 != null) {
                            // The service keeps running while the volume lock needs it
                            if (!sharedPreferences2.getBoolean("volume_lock_on", false)) {
                                stopService(intent);
                            }
                            // The tile turns inactive even when the volume lock keeps the service
                            // alive; the next onStartListening checks the running service and
                            // marks the tile active again.
                            qsTile.setState(Tile.STATE_INACTIVE);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                            throw null;
                        }
                    }
                } else {
                    SharedPreferences sharedPreferences3 = AppPrefs.sharedPreferences;
                    if (sharedPreferences3 != null) {
                        // The extras follow the flags remembered in onStartListening, which are
                        // written back below.
                        if (this.equalizerOn) {
                            // Extras are added only for true flags, and a false flag adds nothing.
                            // For example, equalizerOn true with the other four false sends only
                            // mode_eq.
                            intent.putExtra("mode_eq", true);
                        }
                        if (this.fxBassBoostOn) {
                            intent.putExtra("mode_fx0", true);
                        }
                        if (this.fxVirtualizerOn) {
                            intent.putExtra("mode_fx1", true);
                        }
                        if (this.fxLoudnessEnhancerOn) {
                            intent.putExtra("mode_fx2", true);
                        }
                        if (this.fxPresetReverbOn) {
                            intent.putExtra("mode_fx3", true);
                        }
                        // A refused start is only logged; the tile stays inactive, but the five
                        // flags below are still written and committed.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On Android O and later the service is started in the foreground,
                                // which requires it to call startForeground shortly after.
                                ContextCompat.startForegroundService(this, intent);
                            } else {
                                startService(intent);
                            }
                            qsTile.setState(Tile.STATE_ACTIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                        if (editor != null) {
                            // Restores the flags captured in onStartListening, the same values
                            // the intent extras were built from.
                            editor.putBoolean("equalizer_on", this.equalizerOn);
                            SharedPreferences.Editor editor2 = AppPrefs.sharedPreferencesEditor;
                            if (editor2 != null) {
                                editor2.putBoolean("fx_bass_boost_on", this.fxBassBoostOn);
                                SharedPreferences.Editor editor3 = AppPrefs.sharedPreferencesEditor;
                                if (editor3 != null) {
                                    editor3.putBoolean("fx_virtualizer_on", this.fxVirtualizerOn);
                                    SharedPreferences.Editor editor4 = AppPrefs.sharedPreferencesEditor;
                                    if (editor4 != null) {
                                        editor4.putBoolean("fx_loudness_enhancer_on", this.fxLoudnessEnhancerOn);
                                        SharedPreferences.Editor editor5 = AppPrefs.sharedPreferencesEditor;
                                        if (editor5 != null) {
                                            editor5.putBoolean("fx_preset_reverb_on", this.fxPresetReverbOn);
                                            SharedPreferences.Editor editor6 = AppPrefs.sharedPreferencesEditor;
                                            if (editor6 != null) {
                                                // One commit saves all five puts together.
                                                editor6.commit();
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                }
                // Reached after either toggle branch and after any other tile state, provided the
                // policy was accepted.
                qsTile.updateTile();
                // MainActivity.instance is a static reference checked for null, so the reload
                // happens only while that screen exists.
                if (MainActivity.instance != null) {
                    MainActivity.instance.reloadCurrentDestination();
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }
        // Reached on every path that does not throw, including a refused policy.
        super.onClick();
    }

    @Override
    public final void onStartListening() {
        // Used only when the service is already running, to deliver a fresh start carrying the
        // current modes.
        Intent intent = new Intent(this, AppService.class);
        Tile qsTile = getQsTile();
        qsTile.setState(ServiceState.isAppServiceRunning(this) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        if (ServiceState.isAppServiceRunning(this)) {
            SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
            if (sharedPreferences != null) {
                // Absent keys read as false here, replacing the fields' initial true.
                this.equalizerOn = sharedPreferences.getBoolean("equalizer_on", false);
                SharedPreferences sharedPreferences2 = AppPrefs.sharedPreferences;
                if (sharedPreferences2 != null) {
                    this.fxBassBoostOn = sharedPreferences2.getBoolean("fx_bass_boost_on", false);
                    SharedPreferences sharedPreferences3 = AppPrefs.sharedPreferences;
                    if (sharedPreferences3 != null) {
                        this.fxVirtualizerOn = sharedPreferences3.getBoolean("fx_virtualizer_on", false);
                        SharedPreferences sharedPreferences4 = AppPrefs.sharedPreferences;
                        if (sharedPreferences4 != null) {
                            this.fxLoudnessEnhancerOn = sharedPreferences4.getBoolean("fx_loudness_enhancer_on", false);
                            SharedPreferences sharedPreferences5 = AppPrefs.sharedPreferences;
                            if (sharedPreferences5 != null) {
                                this.fxPresetReverbOn = sharedPreferences5.getBoolean("fx_preset_reverb_on", false);
                                SharedPreferences sharedPreferences6 = AppPrefs.sharedPreferences;
                                if (sharedPreferences6 != null) {
                                    // For mode_eq the stored flag decides, and the live
                                    // equalizer's enabled state is only the default for a missing
                                    // key. For example, with equalizer_on absent and
                                    // MyApplication.equalizer enabled, mode_eq is sent while
                                    // equalizerOn was just set to false.
                                    AudioEffect equalizer = MyApplication.equalizer;
                                    if (sharedPreferences6.getBoolean("equalizer_on", equalizer != null && equalizer.getEnabled())) {
                                        intent.putExtra("mode_eq", true);
                                    }
                                    // The four effect extras come from
                                    // EffectsAdapter.EffectUtils.isEffectOn with indices 0 to 3,
                                    // not from the flags just loaded; mode_fx0 to mode_fx3 follow
                                    // the index passed.
                                    if (EffectsAdapter.EffectUtils.isEffectOn(0)) {
                                        intent.putExtra("mode_fx0", true);
                                    }
                                    if (EffectsAdapter.EffectUtils.isEffectOn(1)) {
                                        intent.putExtra("mode_fx1", true);
                                    }
                                    if (EffectsAdapter.EffectUtils.isEffectOn(2)) {
                                        intent.putExtra("mode_fx2", true);
                                    }
                                    if (EffectsAdapter.EffectUtils.isEffectOn(3)) {
                                        intent.putExtra("mode_fx3", true);
                                    }
                                    // Restarting the running service delivers the new extras;
                                    // errors are logged and the tile state set above stays.
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            ContextCompat.startForegroundService(this, intent);
                                        } else {
                                            startService(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                throw null;
            }
        }
        // Without updateTile the state set above would not be shown.
        qsTile.updateTile();
        super.onStartListening();
    }
}
