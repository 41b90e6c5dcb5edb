/*
 * Runs as a foreground service that owns global audio effects (equalizer, bass boost, virtualizer,
 * loudness enhancer, preset reverb) on the output mix and keeps them in step with the shared
 * preferences. Preference changes reach the effects through preferenceListener, which sends each
 * key to an apply method; each apply method first recreates its effect if another app has taken
 * control, then reads the stored value and sets it. When an enabled effect loses control, its
 * status listener replaces it and restarts the service with a mode_* extra, so onStartCommand
 * reapplies that effect's settings. A broadcast receiver holds locked streams at the volumes saved
 * in volumeLevels.
 */
package com.briviria.volumeman

import common.EffectConfig
import common.EqualizerHolder
import common.VolumeLockState
import common.VolumeSeekBarHolder
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import android.os.Build
import android.os.IBinder
import android.widget.Toast
import com.briviria.volumeman.ui.equalizer.EqualizerFragment
import androidx.core.app.NotificationCompat

class AppService : Service() {

    /**
     * Each effect stays null if its constructor throws in onCreate; every later use goes through
     * ?. or let, so a missing effect is skipped.
     */
    var equalizer: Equalizer? = null
    var bassBoost: BassBoost? = null
    var virtualizer: Virtualizer? = null
    var loudnessEnhancer: LoudnessEnhancer? = null
    var presetReverb: PresetReverb? = null

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only runs while the service
     * exists.
     */
    val volumeChangeReceiver = VolumeChangeReceiver()

    /**
     * Saved volume per stream, indexed like the first four entries of
     * VolumeSeekBarHolder.streamTypes and first read at construction; the receiver restores locked
     * streams to these levels.
     */
    val volumeLevels = arrayOf(
        MyApplication.getVolume(VolumeSeekBarHolder.streamTypes[0]),
        MyApplication.getVolume(VolumeSeekBarHolder.streamTypes[1]),
        MyApplication.getVolume(VolumeSeekBarHolder.streamTypes[2]),
        MyApplication.getVolume(VolumeSeekBarHolder.streamTypes[3])
    )

    /**
     * Runs on every preference write and chooses the effect or lock to refresh from the key's
     * prefix and suffix; keys that match no branch are ignored.
     */
    var preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
        if (key == "equalizer_on") {
            applyEqualizerEnabled()

        } else if (key == "equalizer_preset") {
            // A preset of -1 means custom band levels, so each band is set one by one; any other
            // value is a built-in preset number handed to usePreset.
            if (sp.getInt(key, 0) != -1) {
                applyPreset()
            } else {
                val numberOfBands = sp.getInt("number_of_bands", 0)
                // A missing number_of_bands reads as 0, and the loop then sets nothing.
                for (i in 0 until numberOfBands) {
                    applyEqualizerEnabled()
                    applyBandLevel(i)
                }
            }
        } else if (key.startsWith("band_level")) {
            // The band index is only the key's last character, e.g. "band_level_3" gives 3, so
            // only bands 0 to 9 can be addressed this way.
            val index = key.substring(key.length - 1, key.length).toInt()
            applyBandLevel(index)

        } else if (key.startsWith("fx")) {
            // fx keys ending in "value" carry a strength and all other fx keys carry an on/off
            // state; the effect is the first EffectConfig.getPrefKey(n) contained in the key,
            // tried in order 0, 1, 2.
            if (key.endsWith("value")) {
                when {
                    key.contains(EffectConfig.getPrefKey(0)) -> {
                        applyEffectStrength(0)
                    }
                    key.contains(EffectConfig.getPrefKey(1)) -> {
                        applyEffectStrength(1)
                    }
                    key.contains(EffectConfig.getPrefKey(2)) -> {
                        applyEffectStrength(2)
                    }
                }
            } else {
                when {
                    key.contains(EffectConfig.getPrefKey(0)) -> {
                        applyEffectEnabled(0)
                    }
                    key.contains(EffectConfig.getPrefKey(1)) -> {
                        applyEffectEnabled(1)
                    }
                    key.contains(EffectConfig.getPrefKey(2)) -> {
                        applyEffectEnabled(2)
                    }
                }
            }
        } else if (key.startsWith("preset_reverb")) {
            // A preset_reverb key ending in "on" toggles the reverb; any other preset_reverb key
            // selects a new preset, which is read again from EqualizerFragment.
            if (key.endsWith("on")) {
                applyPresetReverbState()
            } else {
                reinitPresetReverb()
                try {
                    presetReverb?.preset = EqualizerFragment.getPresetReverb().toShort()
                } catch (e: Exception) {
                }
            }
        } else if (key.startsWith("volume_lock")) {
            // When the lock switch ending in "on" changes, every saved level is re-read; a
            // per-stream key such as "volume_lock_2" re-reads only index 2. Either way a stream is
            // locked at the volume it has when the lock is turned on.
            if (key.endsWith("on")) {
                for (i in VolumeSeekBarHolder.streamTypes.indices) {
                    volumeLevels[i] = MyApplication.getVolume(VolumeSeekBarHolder.streamTypes[i])
                }
            } else {
                val index = key.substring(key.length - 1, key.length).toInt()
                volumeLevels[index] = MyApplication.getVolume(VolumeSeekBarHolder.streamTypes[index])
            }
        }
    }

    override fun onCreate() {
        // Tapping the notification opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this,
            DEFAULT_ID,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(this, "app").run {
            setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            setSmallIcon(R.drawable.ic_volume_up_notification_24dp)
            setContentTitle(getString(R.string.service_app_title))
            setContentText(getString(R.string.service_app_text))
            setContentIntent(pendingIntent)
            setWhen(System.currentTimeMillis())
            this
        }
        val notification = builder.build()
        // Notification channels exist only from Android O on; this one uses IMPORTANCE_MIN to keep
        // the ongoing notification unobtrusive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(
                NotificationChannel("app", getString(R.string.service_app_title), NotificationManager.IMPORTANCE_MIN)
            )
            builder.setChannelId("app")
        }
        startForeground(1, notification)
        try {
            // Priority Integer.MAX_VALUE with audio session 0 attaches the effect to the global
            // output mix at the highest priority; a device that rejects the effect leaves the
            // field null.
            equalizer = Equalizer(Integer.MAX_VALUE, 0)
        } catch (e: Exception) {
        }
        try {
            bassBoost = BassBoost(Integer.MAX_VALUE, 0)
        } catch (e: Exception) {
        }
        try {
            virtualizer = Virtualizer(Integer.MAX_VALUE, 0)
        } catch (e: Exception) {
        }
        try {
            loudnessEnhancer = LoudnessEnhancer(0)
        } catch (e: Exception) {
        }
        try {
            presetReverb = PresetReverb(Integer.MAX_VALUE, 0)
        } catch (e: Exception) {
        }
        // The listener is registered only after the effects exist, so its first callbacks find
        // them.
        MyApplication.prefs().registerOnSharedPreferenceChangeListener(preferenceListener)
        val filter = IntentFilter().apply {
            addAction("android.media.VOLUME_CHANGED_ACTION")
            addAction("android.media.STREAM_MUTE_CHANGED_ACTION")
            addAction("android.media.RINGER_MODE_CHANGED")
            addAction("android.media.STREAM_DEVICES_CHANGED_ACTION")
        }
        registerReceiver(volumeChangeReceiver, filter)
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // These extras come from setControlListener after an effect was recreated; each one
            // reapplies only its own effect group.
            if (intent.getBooleanExtra("mode_eq", false)) {
                // Without a stored preset, the default is the current preset of EqualizerHolder's
                // equalizer, or 0 if that is null.
                val preset = MyApplication.prefs().getInt(
                    "equalizer_preset",
                    EqualizerHolder.equalizer?.currentPreset?.toInt() ?: 0
                )
                if (preset == -1) {
                    val numberOfBands = MyApplication.prefs().getInt("number_of_bands", 0)
                    for (i in 0 until numberOfBands) {
                        applyEqualizerEnabled()
                        applyBandLevel(i)
                    }
                } else {
                    applyEqualizerEnabled()
                    applyPreset()
                }
            }
            if (intent.getBooleanExtra("mode_preset_reverb", false)) {
                applyPresetReverbState()
                reinitPresetReverb()
                try {
                    presetReverb?.preset = EqualizerFragment.getPresetReverb().toShort()
                } catch (e: Exception) {
                }
            }
            // mode_fx0 to mode_fx2 select effect types 0 to 2: bass boost, virtualizer and
            // loudness enhancer.
            for (i in 0..2) {
                if (intent.getBooleanExtra("mode_fx$i", false)) {
                    applyEffectEnabled(i)
                    applyEffectStrength(i)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Recreates the equalizer only when an instance exists and reports no control; for null,
     * null?.hasControl() is not false, so nothing is created.
     */
    fun reinitEqualizer() {
        if (equalizer?.hasControl() == false) {
            equalizer?.release()
            equalizer = Equalizer(Integer.MAX_VALUE, 0)
        }
    }

    /**
     * Here type 0 is bass boost, 1 virtualizer and 2 loudness enhancer; setControlListener numbers
     * the same effects 1 to 3.
     */
    fun reinitEffect(type: Int) {
        when (type) {
            0 -> if (bassBoost?.hasControl() == false) {
                bassBoost?.release()
                bassBoost = BassBoost(Integer.MAX_VALUE, 0)
            }
            1 -> if (virtualizer?.hasControl() == false) {
                virtualizer?.release()
                virtualizer = Virtualizer(Integer.MAX_VALUE, 0)
            }
            2 -> if (loudnessEnhancer?.hasControl() == false) {
                loudnessEnhancer?.release()
                loudnessEnhancer = LoudnessEnhancer(0)
            }
        }
    }

    fun reinitPresetReverb() {
        if (presetReverb?.hasControl() == false) {
            presetReverb?.release()
            presetReverb = PresetReverb(Integer.MAX_VALUE, 0)
        }
    }

    // When another app takes the effect over, recreate it and ask the service to reapply its settings
    fun setControlListener(effect: AudioEffect, type: Int) {
        // The callback does nothing while control is held and acts only on loss.
        effect.setControlStatusListener { _, hasControl ->
            if (!hasControl) {
                // The instance that lost control is released before its replacement is made.
                effect.release()
                val intent = Intent(this, AppService::class.java)
                // Types: 0 equalizer, 1 bass boost, 2 virtualizer, 3 loudness enhancer, 4 preset
                // reverb; e.g. type 2 rebuilds the virtualizer and sends "mode_fx1". An unknown
                // type adds no extra, so the restart reapplies nothing.
                val prefKey = when (type) {
                    0 -> {
                        equalizer = Equalizer(Integer.MAX_VALUE, 0)
                        "mode_eq"
                    }
                    1 -> {
                        bassBoost = BassBoost(Integer.MAX_VALUE, 0)
                        "mode_fx0"
                    }
                    2 -> {
                        virtualizer = Virtualizer(Integer.MAX_VALUE, 0)
                        "mode_fx1"
                    }
                    3 -> {
                        loudnessEnhancer = LoudnessEnhancer(0)
                        "mode_fx2"
                    }
                    4 -> {
                        presetReverb = PresetReverb(Integer.MAX_VALUE, 0)
                        "mode_preset_reverb"
                    }
                    else -> null
                }
                if (prefKey != null) {
                    intent.putExtra(prefKey, true)
                }
                // The service is already running, so this only delivers the intent to
                // onStartCommand, which sets the new instance from preferences.
                startService(intent)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Listeners are cleared before release so that no status callback can recreate an effect
        // during teardown.
        MyApplication.prefs().unregisterOnSharedPreferenceChangeListener(preferenceListener)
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
        unregisterReceiver(volumeChangeReceiver)
        super.onDestroy()
    }

    /**
     * In custom mode (-1) the level is the stored band_level_<band>, falling back to the holder
     * equalizer's current level; e.g. band 2 with band_level_2 = 300 becomes setBandLevel(2, 300).
     * With a preset, the holder equalizer's level for that band is copied instead.
     */
    fun applyBandLevel(band: Int) {
        reinitEqualizer()
        try {
            equalizer?.setBandLevel(
                band.toShort(),
                if (MyApplication.prefs().getInt(
                        "equalizer_preset",
                        EqualizerHolder.equalizer?.currentPreset?.toInt() ?: 0
                    ) == -1
                ) {
                    MyApplication.prefs().getInt(
                        "band_level_$band",
                        EqualizerHolder.equalizer?.getBandLevel(band.toShort())?.toInt() ?: 0
                    ).toShort()
                } else {
                    EqualizerHolder.equalizer?.getBandLevel(band.toShort()) ?: 0.toShort()
                }
            )
        } catch (e: Exception) {
        }
    }

    /**
     * The preset number is cast to Short for usePreset; an invalid number throws and is ignored.
     */
    fun applyPreset() {
        reinitEqualizer()
        try {
            equalizer?.usePreset(
                MyApplication.prefs().getInt(
                    "equalizer_preset",
                    EqualizerHolder.equalizer?.currentPreset?.toInt() ?: 0
                ).toShort()
            )
        } catch (e: Exception) {
        }
    }

    /**
     * The on/off state comes from equalizer_on, by default the holder equalizer's enabled flag.
     */
    fun applyEqualizerEnabled() {
        reinitEqualizer()
        try {
            equalizer?.setEnabled(
                MyApplication.prefs().getBoolean(
                    "equalizer_on",
                    EqualizerHolder.equalizer?.enabled == true
                )
            )
        } catch (e: Exception) {
        }
        // The control listener is kept only while the equalizer is on, so a disabled equalizer is
        // not recreated when another app takes over.
        if (MyApplication.prefs().getBoolean("equalizer_on", EqualizerHolder.equalizer?.enabled == true)) {
            equalizer?.let { setControlListener(it, 0) }
        } else {
            equalizer?.setControlStatusListener(null)
        }
    }

    /**
     * An unknown type returns before any listener is touched.
     */
    fun applyEffectEnabled(type: Int) {
        reinitEffect(type)
        val effect = when (type) {
            0 -> {
                try {
                    bassBoost?.setEnabled(EffectConfig.isEnabled(type))
                } catch (e: Exception) {
                }
                bassBoost
            }
            1 -> {
                try {
                    virtualizer?.setEnabled(EffectConfig.isEnabled(type))
                } catch (e: Exception) {
                }
                virtualizer
            }
            2 -> {
                try {
                    loudnessEnhancer?.setEnabled(EffectConfig.isEnabled(type))
                } catch (e: Exception) {
                }
                loudnessEnhancer
            }
            else -> return
        }
        // As with the equalizer, only an enabled effect keeps a control listener.
        if (!EffectConfig.isEnabled(type)) {
            effect?.setControlStatusListener(null)
        } else if (effect != null) {
            // type + 1 turns this method's numbering into setControlListener's, e.g. virtualizer 1
            // becomes 2.
            setControlListener(effect, type + 1)
        }
    }

    /**
     * Bass boost and virtualizer take a Short strength, so larger values wrap when cast; the
     * loudness enhancer takes its Int target gain unchanged.
     */
    fun applyEffectStrength(type: Int) {
        reinitEffect(type)
        when (type) {
            0 -> {
                val strength = EffectConfig.getStrength(type)
                try {
                    bassBoost?.setStrength(
                        strength.toShort()
                    )
                } catch (e: Exception) {
                }
            }
            1 -> {
                val strength = EffectConfig.getStrength(type)
                try {
                    virtualizer?.setStrength(
                        strength.toShort()
                    )
                } catch (e: Exception) {
                }
            }
            2 -> {
                val strength = EffectConfig.getStrength(type)
                try {
                    loudnessEnhancer?.setTargetGain(
                        strength
                    )
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Enabling follows EqualizerFragment.isPresetReverbOn, and the control listener (type 4) is
     * kept only while the reverb is on.
     */
    fun applyPresetReverbState() {
        reinitPresetReverb()
        try {
            presetReverb?.enabled = EqualizerFragment.isPresetReverbOn()
        } catch (e: Exception) {
        }
        if (EqualizerFragment.isPresetReverbOn()) {
            presetReverb?.let { setControlListener(it, 4) }
        } else {
            presetReverb?.setControlStatusListener(null)
        }
    }

    companion object {
        /**
         * Used as the request code of the notification's PendingIntent.
         */
        const val DEFAULT_ID = 0
    }

    /**
     * An inner class, so it can read and update the service's volumeLevels.
     */
    inner class VolumeChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                // Puts locked streams back to their saved volume
                "android.media.VOLUME_CHANGED_ACTION", "android.media.STREAM_MUTE_CHANGED_ACTION", "android.media.RINGER_MODE_CHANGED" -> if (VolumeLockState.isEnabled) {
                    for (i in volumeLevels.indices) {
                        // Only locked streams that moved are reset; after the reset the volume
                        // matches, so the broadcast caused by the reset changes nothing further.
                        if (VolumeLockState.isStreamLocked(i)
                            && MyApplication.getVolume(VolumeSeekBarHolder.streamTypes[i]) != volumeLevels[i]
                        ) {
                            try {
                                // FLAG_REMOVE_SOUND_AND_VIBRATE restores the level without the
                                // feedback sound or vibration.
                                MyApplication.audioManager().setStreamVolume(
                                    VolumeSeekBarHolder.streamTypes[i],
                                    volumeLevels[i],
                                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
                                )
                                // The toast is shown unless volume_lock_tip has been set to false.
                                if (MyApplication.volumePrefs().getBoolean("volume_lock_tip", true)) {
                                    Toast.makeText(
                                        context,
                                        getString(VolumeSeekBarHolder.labelIds[i]) + getString(R.string.toast_volume_locked),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } catch (e: Exception) {
                                // If restoring stream 0 fails on Android N or later and the app
                                // lacks notification policy access, that stream's lock is switched
                                // off in preferences rather than failing on every change.
                                if (i == 0
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    && !MyApplication.notificationManager().isNotificationPolicyAccessGranted
                                ) {
                                    MyApplication.prefsEditor().putBoolean("volume_lock_0", false)
                                    MyApplication.prefsEditor().commit()
                                }
                            }
                        }
                    }
                }
                // After an output device change the new volumes become the locked ones
                "android.media.STREAM_DEVICES_CHANGED_ACTION" -> if (VolumeLockState.isEnabled) {
                    // Locked streams whose volume differs after a device switch have it saved as
                    // their new level, so the other branch does not push the old device's level
                    // onto the new one.
                    for (i in VolumeSeekBarHolder.streamTypes.indices) {
                        if (VolumeLockState.isStreamLocked(i)) {
                            val volume = MyApplication.getVolume(VolumeSeekBarHolder.streamTypes[i])
                            if (volume != volumeLevels[i]) {
                                volumeLevels[i] = volume
                            }
                        }
                    }
                }
            }
        }

    }

}
