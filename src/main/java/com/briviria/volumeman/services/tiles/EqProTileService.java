/*
 * Turns an audio-effects service on and off from a quick settings tile and keeps four stored
 * effect flags in step with it. onStartListening sets the tile from whether the service runs. If
 * it does run, onStartListening copies the four flags from preferences into this instance's fields
 * and sends the service another start. onClick then acts on the tile state: from active it stops
 * the service and stores all four flags as false, and from inactive it starts the service and
 * writes the remembered field values back. Both paths commit, refresh the tile and restart or
 * close any open EqProActivity, while below Android P the tile shows as unavailable and a click
 * only reaches the base call.
 */
package com.briviria.volumeman.services.tiles;

import support.ActivityHelper;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.services.EqProService;

import state.ServiceState;

import prefs.AppPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class EqProTileService extends TileService {
    /**
     * These four fields are the values written back when the tile switches the service on. They
     * start true, so a tile whose onStartListening never found the service running enables every
     * effect on its first switch-on.
     */
    public boolean eqProOn = true;
    public boolean bassBoostProOn = true;
    public boolean loudnessProOn = true;
    public boolean audioBalanceOn = true;

    @Override
    public final void onClick() {
        // An unset shared store is not tolerated: the else branch at the end throws an
        // UninitializedPropertyAccessException and nothing else in the method runs.
        SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
        // getInt falls back to 0 for an absent key, so a missing date counts as not accepted and
        // the click then only reaches super.onClick.
        boolean policyAccepted = true;
        if (sharedPreferences != null) {
            // The tile only acts once the privacy policy has been accepted
            if (sharedPreferences.getInt("privacy_policy_date", 0) == 0) {
                policyAccepted = false;
            }
            // The same explicit intent serves both to stop and to start the service.
            Intent intent = new Intent(this, EqProService.class);
            Tile qsTile = getQsTile();
            if (policyAccepted) {
                // Below Android P the whole toggle is skipped, so nothing is stored, committed or
                // refreshed and any open EqProActivity is left alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    int state = qsTile.getState();
                    // Only STATE_ACTIVE and STATE_INACTIVE lead to edits; any other state, such as
                    // unavailable, falls through to the commit and refresh below with nothing
                    // staged.
                    if (state != Tile.STATE_INACTIVE) {
                        if (state == Tile.STATE_ACTIVE) {
                            // The service is stopped before the flags are cleared, and the tile
                            // becomes inactive only after all four puts; an unset editor throws
                            // before setState is reached.
                            stopService(intent);
                            SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                            if (editor != null) {
                                editor.putBoolean("eq_pro_on", false);
                                SharedPreferences.Editor editor2 = AppPrefs.sharedPreferencesEditor;
                                if (editor2 != null) {
                                    editor2.putBoolean("bass_boost_pro_on", false);
                                    SharedPreferences.Editor editor3 = AppPrefs.sharedPreferencesEditor;
                                    if (editor3 != null) {
                                        editor3.putBoolean("loudness_pro_on", false);
                                        SharedPreferences.Editor editor4 = AppPrefs.sharedPreferencesEditor;
                                        if (editor4 != null) {
                                            editor4.putBoolean("audio_balance_on", false);
                                            qsTile.setState(Tile.STATE_INACTIVE);
                                        } else {
                                            // Each nested else reports an unset editor by
                                            // throwing, so no put is ever attempted on a null
                                            // editor.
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
                        }
                    } else {
                        // A refused start is only logged; the tile then stays inactive, yet the
                        // four flags below are still written and committed.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From Android O the start goes through startForegroundService,
                                // which expects the started service to call startForeground
                                // shortly after.
                                ContextCompat.startForegroundService(this, intent);
                            } else {
                                startService(intent);
                            }
                            qsTile.setState(Tile.STATE_ACTIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Writes the remembered fields, not fresh values. For example, if
                        // onStartListening last read eq_pro_on false and loudness_pro_on true, the
                        // switched-on service finds those same two values in preferences again.
                        SharedPreferences.Editor editor5 = AppPrefs.sharedPreferencesEditor;
                        if (editor5 != null) {
                            editor5.putBoolean("eq_pro_on", this.eqProOn);
                            SharedPreferences.Editor editor6 = AppPrefs.sharedPreferencesEditor;
                            if (editor6 != null) {
                                editor6.putBoolean("bass_boost_pro_on", this.bassBoostProOn);
                                SharedPreferences.Editor editor7 = AppPrefs.sharedPreferencesEditor;
                                if (editor7 != null) {
                                    editor7.putBoolean("loudness_pro_on", this.loudnessProOn);
                                    SharedPreferences.Editor editor8 = AppPrefs.sharedPreferencesEditor;
                                    if (editor8 != null) {
                                        editor8.putBoolean("audio_balance_on", this.audioBalanceOn);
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
                    }
                    // Both toggle branches only staged edits; this single commit saves them
                    // synchronously before the tile is redrawn.
                    SharedPreferences.Editor editor9 = AppPrefs.sharedPreferencesEditor;
                    if (editor9 != null) {
                        editor9.commit();
                        qsTile.updateTile();
                        // An open EqProActivity is restarted to show the new flags when it is
                        // active and finished otherwise, so it does not stay on screen with the
                        // old values.
                        Activity activity = EqProActivity.instance;
                        if (activity != null) {
                            if (EqProActivity.active) {
                                ActivityHelper.restart(activity, 0, 0);
                            } else {
                                activity.finish();
                            }
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                        throw null;
                    }
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }
        // Reached on every path that does not throw, including a refused policy and devices below
        // Android P.
        super.onClick();
    }

    @Override
    public final void onStartListening() {
        // Used only to start the service again when it is already running.
        Intent intent = new Intent(this, EqProService.class);
        Tile qsTile = getQsTile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The tile state mirrors whether ServiceState reports the EqPro service running.
            qsTile.setState(ServiceState.isEqProRunning(this) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            if (ServiceState.isEqProRunning(this)) {
                SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
                if (sharedPreferences != null) {
                    // Absent keys read as false, unlike the fields' initial true, so once loaded
                    // the fields enable only what was saved.
                    this.eqProOn = sharedPreferences.getBoolean("eq_pro_on", false);
                    SharedPreferences sharedPreferences2 = AppPrefs.sharedPreferences;
                    if (sharedPreferences2 != null) {
                        this.bassBoostProOn = sharedPreferences2.getBoolean("bass_boost_pro_on", false);
                        SharedPreferences sharedPreferences3 = AppPrefs.sharedPreferences;
                        if (sharedPreferences3 != null) {
                            this.loudnessProOn = sharedPreferences3.getBoolean("loudness_pro_on", false);
                            SharedPreferences sharedPreferences4 = AppPrefs.sharedPreferences;
                            if (sharedPreferences4 != null) {
                                this.audioBalanceOn = sharedPreferences4.getBoolean("audio_balance_on", false);
                                // Starting an already running service delivers the intent to it
                                // again; failures are only logged and the tile state already set
                                // is kept.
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
            }
        } else {
            // Matches onClick, which does nothing on these versions.
            qsTile.setState(Tile.STATE_UNAVAILABLE);
        }
        // setState alone does not redraw; updateTile pushes whichever state was chosen above.
        qsTile.updateTile();
        super.onStartListening();
    }
}
