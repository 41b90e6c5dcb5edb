/*
 * Runs as a foreground service that applies audio effects to the global output mix and locks
 * stream volumes. onCreate records the current stream volumes in volumeLevels, creates each effect
 * on session 0, then registers a preference listener and a volume broadcast receiver; onDestroy
 * undoes these steps. onStartCommand reads the "mode_eq" and "mode_fxN" extras to push stored
 * settings onto the matching effects. Each apply method first calls an ensure method, which
 * recreates an effect that has lost control. The receiver restores locked streams to their
 * recorded levels and re-records those levels when output devices change.
 */
package com.briviria.volumeman.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.audiofx.AudioEffect
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import android.os.Build
import android.os.IBinder

import com.briviria.volumeman.MyApplication
import com.briviria.volumeman.R
import com.briviria.volumeman.activities.MainActivity

import prefs.AppPrefs
import utils.createNotificationBuilder

import app.volume.ui.EffectsAdapter
import app.volume.ui.EqualizerAdapter
import app.volume.ui.VolumeAdapter

import app.equalizer.BaseContextService
import app.equalizer.EffectStatusListener
import app.equalizer.PreferenceListener
import app.equalizer.VolumeRestorer

/**
 * A service that listens to pref and volume level change, and makes the needed adjustments.
 */
class AppService : BaseContextService() {

    /**
     * Nullable because construction in onCreate can fail; when an effect is null, the apply
     * methods skip it through safe calls or `?: return`.
     */
    @JvmField var equalizer: Equalizer? = null
    @JvmField var bassBoost: BassBoost? = null
    @JvmField var virtualizer: Virtualizer? = null
    @JvmField var loudnessEnhancer: LoudnessEnhancer? = null
    @JvmField var presetReverb: PresetReverb? = null
    /**
     * Sized from allIconIds but filled by index over activeStreamTypes, so entry i is the recorded
     * level of activeStreamTypes[i]; the receiver compares against it and may overwrite it.
     */
    @JvmField val volumeLevels = IntArray(VolumeAdapter.allIconIds.size)
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it only receives
     * broadcasts while the service is alive.
     */
    val volumeReceiver = VolumeChangeReceiver()
    val preferenceListener = PreferenceListener(this)

    /**
     * Returning null means clients cannot bind; the service only works through startService-style
     * intents handled in onStartCommand.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Android 12 (S) and later require an explicit mutability flag on a PendingIntent, so
        // FLAG_IMMUTABLE is added only there; FLAG_UPDATE_CURRENT makes an existing matching
        // intent take the new extras.
        val flags: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingNotificationIntent =
            PendingIntent.getActivity(this, NONE, notificationIntent, flags)
        val svcNotif = createNotificationBuilder(
            this,
            "app",
            R.drawable.ic_notification,
            getString(R.string.notification_title),
            getString(R.string.notification_content),
            pendingNotificationIntent
        ).build()
        // Promotes the service to the foreground with notification id 1; the volume lock
        // notifications use ids from 10000 so they never replace this one.
        startForeground(1, svcNotif)
        // These are the baseline levels that the receiver later restores to. They are taken before
        // any broadcast can arrive, because the receiver is registered further down.
        for (i in VolumeAdapter.activeStreamTypes.indices) {
            volumeLevels[i] =
                MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[i])
        }
        try {
            // Priority Int.MAX_VALUE asks for control ahead of other holders, and session 0
            // attaches the effect to the global mix. Each effect has its own try, so one
            // unsupported effect leaves only its field null and the rest are still created.
            equalizer = Equalizer(Int.MAX_VALUE, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            bassBoost = BassBoost(Int.MAX_VALUE, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            virtualizer = Virtualizer(Int.MAX_VALUE, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // LoudnessEnhancer's constructor takes only the session id, so no priority is given
            // here.
            loudnessEnhancer = LoudnessEnhancer(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            presetReverb = PresetReverb(Int.MAX_VALUE, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppPrefs.sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        val volumeIntentFilter = IntentFilter()
        volumeIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION")
        volumeIntentFilter.addAction("android.media.STREAM_MUTE_CHANGED_ACTION")
        volumeIntentFilter.addAction("android.media.RINGER_MODE_CHANGED")
        volumeIntentFilter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION")
        registerReceiver(volumeReceiver, volumeIntentFilter)
        // super.onCreate runs last, after all fields and registrations are in place.
        super.onCreate()
    }

    override fun onDestroy() {
        AppPrefs.sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        // Listeners are detached before release so that no control status callback reaches an
        // effect that is being torn down.
        equalizer?.setControlStatusListener(null)
        bassBoost?.setControlStatusListener(null)
        virtualizer?.setControlStatusListener(null)
        loudnessEnhancer?.setControlStatusListener(null)
        presetReverb?.setControlStatusListener(null)
        // The effects are released so that their native instances stop holding the global mix.
        equalizer?.release()
        bassBoost?.release()
        virtualizer?.release()
        loudnessEnhancer?.release()
        presetReverb?.release()
        // Pairs with registerReceiver in onCreate; the effects are already released at this point.
        unregisterReceiver(volumeReceiver)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent skips all work, and only the effects whose extras are set are touched.
        if (intent != null) {
            if (intent.getBooleanExtra("mode_eq", false)) {
                // A stored preset of -1 means custom band levels, and any other value is a
                // built-in preset. The default is the current preset of MyApplication.equalizer,
                // or NONE when it is null. For example, a stored 3 enables the equalizer and calls
                // usePreset(3).
                if (AppPrefs.sharedPreferences.getInt(
                        "equalizer_preset",
                        if (MyApplication.equalizer != null) MyApplication.equalizer!!.currentPreset.toInt() else NONE
                    ) == -1
                ) {
                    // With a missing "number_of_bands" the loop runs zero times, so in custom mode
                    // nothing is applied, not even the enabled state. Otherwise the enabled state
                    // is applied again before each band.
                    val bands = AppPrefs.sharedPreferences.getInt("number_of_bands", 0)
                    var i = 0
                    while (i < bands) {
                        applyEqualizerEnabled()
                        applyBandLevel(i)
                        i++
                    }
                } else {
                    applyEqualizerEnabled()
                    applyEqualizerPreset()
                }
            }
            // Effect indices run over EffectsAdapter.labelIds. For each index, enabling comes
            // before the parameter, and both recreate the effect first if it has lost control.
            for (i in EffectsAdapter.labelIds.indices) {
                if (intent.getBooleanExtra("mode_fx$i", false)) {
                    applyEffectEnabled(i)
                    applyEffectParameter(i)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * hasControl is false once another holder has taken control of the effect. The native instance
     * is released before being replaced so it is not left holding the mix. This constructor call
     * is not inside a try, so a failure here propagates to the caller.
     */
    fun ensureEqualizerControl() {
        if (equalizer != null && !equalizer!!.hasControl()) {
            equalizer!!.release()
            equalizer = Equalizer(Int.MAX_VALUE, 0)
        }
    }

    // Recreates an effect only when it exists but has lost control of the audio session
    fun ensureEffectControl(i: Int) {
        // Index 0 is bass boost, 1 virtualizer, 2 loudness enhancer and 3 preset reverb; the same
        // numbering is used by applyEffectEnabled, applyEffectParameter and the "mode_fxN" extras.
        // Any other index does nothing.
        when (i) {
            0 -> if (bassBoost != null && !bassBoost!!.hasControl()) {
                bassBoost!!.release()
                bassBoost = BassBoost(Int.MAX_VALUE, 0)
            }
            1 -> if (virtualizer != null && !virtualizer!!.hasControl()) {
                virtualizer!!.release()
                virtualizer = Virtualizer(Int.MAX_VALUE, 0)
            }
            2 -> if (loudnessEnhancer != null && !loudnessEnhancer!!.hasControl()) {
                loudnessEnhancer!!.release()
                loudnessEnhancer = LoudnessEnhancer(0)
            }
            3 -> if (presetReverb != null && !presetReverb!!.hasControl()) {
                presetReverb!!.release()
                presetReverb = PresetReverb(Int.MAX_VALUE, 0)
            }
        }
    }

    /**
     * Each call installs a new EffectStatusListener that carries the index and this service. The
     * equalizer uses index 0, and effects use their effect index plus one.
     */
    fun setControlStatusListener(audioEffect: AudioEffect, index: Int) {
        audioEffect.setControlStatusListener(EffectStatusListener(index, this))
    }

    fun applyBandLevel(i: Int) {
        ensureEqualizerControl()
        try {
            // A null stored level falls back to 0. toShort keeps only the low 16 bits, so a stored
            // 300 for band 2 becomes setBandLevel(2, 300).
            equalizer?.setBandLevel(i.toShort(), EqualizerAdapter.EqualizerState.getBandLevel(i)?.toShort() ?: 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun applyEffectEnabled(i: Int) {
        ensureEffectControl(i)
        // isEffectOn sets both the enabled state and whether a status listener is attached. Any
        // exception from setEnabled is printed and the listener step still runs. The `?: return`
        // leaves the method when that effect was never created.
        when (i) {
            0 -> {
                try {
                    bassBoost?.setEnabled(EffectsAdapter.EffectUtils.isEffectOn(i))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (EffectsAdapter.EffectUtils.isEffectOn(i)) {
                    // The listener index is i + 1 because index 0 belongs to the equalizer; for
                    // example, bass boost (0) reports as 1.
                    setControlStatusListener(bassBoost ?: return, i + 1)
                } else {
                    (bassBoost ?: return).setControlStatusListener(null)
                }
            }
            1 -> {
                try {
                    virtualizer?.setEnabled(EffectsAdapter.EffectUtils.isEffectOn(i))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (EffectsAdapter.EffectUtils.isEffectOn(i)) {
                    setControlStatusListener(virtualizer ?: return, i + 1)
                } else {
                    (virtualizer ?: return).setControlStatusListener(null)
                }
            }
            2 -> {
                try {
                    loudnessEnhancer?.setEnabled(EffectsAdapter.EffectUtils.isEffectOn(i))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (EffectsAdapter.EffectUtils.isEffectOn(i)) {
                    setControlStatusListener(loudnessEnhancer ?: return, i + 1)
                } else {
                    (loudnessEnhancer ?: return).setControlStatusListener(null)
                }
            }
            3 -> {
                try {
                    presetReverb?.setEnabled(EffectsAdapter.EffectUtils.isEffectOn(i))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (EffectsAdapter.EffectUtils.isEffectOn(i)) {
                    setControlStatusListener(presetReverb ?: return, i + 1)
                } else {
                    (presetReverb ?: return).setControlStatusListener(null)
                }
            }
        }
    }

    fun applyEffectParameter(i: Int) {
        ensureEffectControl(i)
        // The return inside each try ends the method once the setter succeeds; after a caught
        // exception, control falls out of the when.
        when (i) {
            0 -> {
                val strength: Int = EffectsAdapter.EffectUtils.getEffectValue(i)
                try {
                    // toShort wraps values outside the Short range: a stored 70000 would become
                    // 4464 (70000 − 65536).
                    bassBoost?.setStrength(strength.toShort())
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            1 -> {
                val strength: Int = EffectsAdapter.EffectUtils.getEffectValue(i)
                try {
                    virtualizer?.setStrength(strength.toShort())
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> {
                val targetGain: Int = EffectsAdapter.EffectUtils.getEffectValue(i)
                try {
                    // setTargetGain takes an Int, so this value is passed without narrowing,
                    // unlike the other three effects.
                    loudnessEnhancer?.setTargetGain(targetGain)
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            3 -> {
                val preset: Int = EffectsAdapter.EffectUtils.getEffectValue(i)
                try {
                    presetReverb?.setPreset(preset.toShort())
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun applyEqualizerEnabled() {
        ensureEqualizerControl()
        try {
            // "equalizer_on" is read twice with the same default, which is true only when
            // MyApplication.equalizer exists and is enabled. One read feeds setEnabled and the
            // other decides whether to attach or remove the listener.
            equalizer?.setEnabled(
                AppPrefs.sharedPreferences.getBoolean(
                    "equalizer_on",
                    MyApplication.equalizer != null && MyApplication.equalizer!!.enabled
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (AppPrefs.sharedPreferences.getBoolean(
                "equalizer_on",
                MyApplication.equalizer != null && MyApplication.equalizer!!.enabled
            )
        ) {
            // Index 0 tells EffectStatusListener that this is the equalizer, not one of the four
            // effects.
            setControlStatusListener(equalizer ?: return, 0)
        } else {
            (equalizer ?: return).setControlStatusListener(null)
        }
    }

    fun applyEqualizerPreset() {
        ensureEqualizerControl()
        try {
            // onStartCommand only reaches this method when the stored preset is not -1. The stored
            // Int is narrowed with toShort before use.
            equalizer?.usePreset(
                AppPrefs.sharedPreferences.getInt(
                    "equalizer_preset",
                    if (MyApplication.equalizer != null) MyApplication.equalizer!!.currentPreset.toInt() else NONE
                ).toShort()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A receiver that listens to volume level changes.
     */
    inner class VolumeChangeReceiver : BroadcastReceiver() {
        /**
         * This method checks whether volume level change is detected, and restore to the volume
         * level saved in volumeLevels when needed.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            // Every action is gated by "volume_lock_on" (default false). Each stream is also gated
            // by "volume_lock_$i", which defaults to true, so a stream with no stored setting
            // counts as locked.
            when (intent.action) {
                "android.media.VOLUME_CHANGED_ACTION", "android.media.STREAM_MUTE_CHANGED_ACTION", "android.media.RINGER_MODE_CHANGED" -> if (AppPrefs.sharedPreferences.getBoolean(
                        "volume_lock_on", false
                    )
                ) {
                    for (i in VolumeAdapter.activeStreamTypes.indices) {
                        if (AppPrefs.sharedPreferences.getBoolean(
                                "volume_lock_$i", true
                            ) && MyApplication.AppServices.getAudioManager()
                                .getStreamVolume(VolumeAdapter.activeStreamTypes[i]) != volumeLevels[i]
                        ) {
                            try {
                                // Restoration runs here for each stream that differs
                                // from its saved level. VolumeRestorer receives the index into
                                // volumeLevels.
                                VolumeRestorer(i, this@AppService).run()
                                // This flag is read from AppPrefs.settings, not sharedPreferences,
                                // and defaults to true; a null context skips the notification.
                                if (AppPrefs.settings.getBoolean(
                                        "volume_lock_notification", true
                                    ) && context != null
                                ) {
                                    val volumeNotif = createNotificationBuilder(
                                        context,
                                        "volume_lock",
                                        R.drawable.ic_volume_lock,
                                        getString(R.string.volume_lock),
                                        getString(VolumeAdapter.activeTitleIds[i]) + getString(R.string.volume_restored),
                                        null
                                    ).build()
                                    val notificationManager = context.getSystemService(
                                        Context.NOTIFICATION_SERVICE
                                    ) as NotificationManager
                                    // Id i + 10000 gives each stream its own notification, so a
                                    // repeat restore on the same stream replaces it instead of
                                    // stacking.
                                    notificationManager.notify(i + 10000, volumeNotif)
                                }
                            } catch (e: SecurityException) {
                                e.printStackTrace()
                                // Only for stream indices 0, 5 and 6 on Android N or later, and
                                // without notification policy access, is the lock for that stream
                                // switched off. Any other SecurityException is only printed, and
                                // the lock stays on.
                                if ((i == 0 || i == 5 || i == 6) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !MyApplication.AppServices.getNotificationManager()
                                        .isNotificationPolicyAccessGranted) {
                                    AppPrefs.sharedPreferencesEditor
                                        .putBoolean("volume_lock_$i", false)
                                    // commit writes synchronously, so the next broadcast already
                                    // sees the lock off for this stream.
                                    AppPrefs.sharedPreferencesEditor.commit()
                                }
                            }
                        }
                    }
                }
                "android.media.STREAM_DEVICES_CHANGED_ACTION" -> if (AppPrefs.sharedPreferences.getBoolean(
                        "volume_lock_on", false
                    )
                ) {
                    // On a device change, the current levels of locked streams become the new
                    // baseline instead of being restored. Unlocked streams keep their old recorded
                    // value.
                    for (i in VolumeAdapter.activeStreamTypes.indices) {
                        if (AppPrefs.sharedPreferences.getBoolean(
                                "volume_lock_$i", true
                            )
                        ) {
                            val currentLevel: Int = MyApplication.AppServices
                                .getAudioManager()
                                .getStreamVolume(VolumeAdapter.activeStreamTypes[i])
                            if (currentLevel != volumeLevels[i]) {
                                volumeLevels[i] = currentLevel
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Used both as the PendingIntent request code and as the fallback preset when
         * MyApplication.equalizer is null.
         */
        const val NONE = 0
    }
}
