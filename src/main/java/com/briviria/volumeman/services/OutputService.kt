/*
 * Runs a foreground service that forces where the device plays sound (normal output, earpiece or
 * speakerphone), based on the stored output mode 0, 1 or 2. On API 31 and up, onCreate picks a
 * matching communication device, sets the audio mode and speakerphone flag once, and loops a
 * silent raw track with matching audio attributes. Below API 31, onStartCommand instead posts
 * ModeKeeper, which reapplies the mode and speakerphone flag every 500 ms. onStartCommand also
 * refreshes the notification and, when ear mode is on, registers a proximity listener that holds a
 * screen-off wake lock while the sensor reads 0. onDestroy undoes this and returns the audio
 * manager to normal mode.
 */
package com.briviria.volumeman.services

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationCompat
import app.equalizer.BaseContextService
import com.briviria.volumeman.MyApplication
import com.briviria.volumeman.R
import com.briviria.volumeman.activities.MainActivity
import com.briviria.volumeman.ui.options.OptionsFragment
import kotlin.properties.Delegates
import app.volume.ui.ModeSettings
import prefs.AppPrefs
import utils.createNotificationBuilder

/**
 * onCreate must run before onStartCommand and onDestroy, because notificationBuilder,
 * sensorManager and wakeLock are lateinit and are first assigned there.
 */
class OutputService : BaseContextService() {

    /**
     * Posts itself again at the end of run, so once posted it repeats every 500 ms until
     * handler.removeCallbacks(modeKeeper) cancels it.
     */
    inner class ModeKeeper : Runnable {
        override fun run() {
            // Recomputed on every tick, so a change to "receiver_mode_compat" takes effect on the
            // next run without restarting the service.
            mode =
                if (AppPrefs.settings.getBoolean(
                        "receiver_mode_compat",
                        false
                    )
                ) AudioManager.MODE_IN_CALL else AudioManager.MODE_IN_COMMUNICATION
            val audioManager =
                MyApplication.audioManager

            // Mode 0 restores normal mode with the speaker off, mode 1 uses the call mode chosen
            // above with the speaker off, and mode 2 uses the same mode with the speaker on. Any
            // other value changes nothing, but the runnable is still rescheduled.
            when (ModeSettings.OutputPrefs.getOutputMode()) {
                0 -> {
                    audioManager.mode =
                        AudioManager.MODE_NORMAL
                    audioManager.isSpeakerphoneOn =
                        false
                }

                1 -> {
                    audioManager.mode =
                        mode
                    audioManager.isSpeakerphoneOn =
                        false
                }

                2 -> {
                    audioManager.mode =
                        mode
                    audioManager.isSpeakerphoneOn =
                        true
                }
            }
            // Reapplying every half second keeps the chosen routing even if something else changes
            // the audio mode in the meantime.
            handler.postDelayed(this, 500)
        }

        /**
         * Assigned at the top of each run before it is read. With Delegates.notNull, any read
         * before the first run throws.
         */
        var mode: Int by Delegates.notNull()
    }


    /**
     * Kept as a single instance so that removeCallbacks in onStartCommand and onDestroy can find
     * and cancel the exact runnable that was posted.
     */
    private val modeKeeper =
        ModeKeeper()

    /**
     * Bound to the main looper, so ModeKeeper always runs on the main thread.
     */
    val handler =
        Handler(Looper.getMainLooper())
    lateinit var mPlayer: MediaPlayer
    lateinit var mAudioAttributes: AudioAttributes
    lateinit var mAssetFileDescriptor: AssetFileDescriptor
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var sensorManager: SensorManager
    /**
     * Stays null when the device has no proximity sensor. In that case onStartCommand switches ear
     * mode off instead of registering a listener.
     */
    private var proximitySensor: Sensor? = null
    private lateinit var wakeLock: PowerManager.WakeLock

    companion object {
        const val REQUEST_CODE =
            0
    }

    /**
     * Appends the description for the current mode to the "turned on" string; for example, mode 1
     * gives that string followed by the earpiece description. Unknown modes fall back to the
     * generic service text. It is read both when the notification is built and on each start
     * command.
     */
    fun getNotificationText(): String = when (ModeSettings.OutputPrefs.getOutputMode()) {
        0 -> getString(R.string.description_turned_on) +
                getString(R.string.mode_description_output_headphones)

        1 -> getString(R.string.description_turned_on) +
                getString(R.string.mode_description_output_earpiece)

        2 -> getString(R.string.description_turned_on) +
                getString(R.string.mode_description_output_speaker)

        else -> getString(R.string.service_output_text)
    }

    private val proximityListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            // Only a reading of exactly 0 counts as near; any other value, or a null event, goes
            // to release. The isHeld checks keep acquire and release from stacking on repeated
            // events.
            if (event?.values?.get(0) == 0f) {
                if (!wakeLock.isHeld) {
                    // Because of the timeout, the lock lapses after ten minutes even if the sensor
                    // still reads near.
                    wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/)
                }
            } else {
                if (wakeLock.isHeld) {
                    wakeLock.release()
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }


    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("InvalidWakeLockTag")
    override fun onCreate() {
        // Tapping the notification opens MainActivity.
        val notificationIntent = Intent(
            this,
            MainActivity::class.java
        )
        // From API 31, pending intents must declare whether they are mutable, so FLAG_IMMUTABLE is
        // added only there.
        @Suppress("CanConvertToConstant")
        val piFlags: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        notificationBuilder =
            createNotificationBuilder(
                this,
                "output",
                R.drawable.ic_notification,
                getString(R.string.output_title),
                getNotificationText(),
                PendingIntent.getActivity(
                    this,
                    REQUEST_CODE,
                    notificationIntent,
                    piFlags
                )
            )
        // onStartCommand posts to the same id 2, so it updates this notification instead of adding
        // a second one.
        startForeground(
            2,
            notificationBuilder.build()
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sensorManager =
                getSystemService(Context.SENSOR_SERVICE) as SensorManager
            proximitySensor =
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            // A proximity screen-off wake lock turns the display off while it is held, which is
            // what ear mode relies on.
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).run {
                newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG")
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPlayer = MediaPlayer()

            mAssetFileDescriptor = resources.openRawResourceFd(R.raw.slience)

            val audioDeviceType: Int
            val audioMode: Int
            val speakerphoneOn: Boolean

            // Maps the output mode to audio attributes, target device type, audio mode and
            // speakerphone flag. For example, mode 2 uses media attributes, the built-in speaker,
            // MODE_IN_COMMUNICATION and speakerphone on.
            when (ModeSettings.OutputPrefs.getOutputMode()) {

                0 -> {
                    mAudioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()

                    audioDeviceType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                    audioMode = AudioManager.MODE_NORMAL
                    speakerphoneOn = false
                }

                1 -> {
                    mAudioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                        .build()

                    audioDeviceType = AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                    audioMode = AudioManager.MODE_IN_COMMUNICATION
                    speakerphoneOn = false
                }

                2 -> {
                    mAudioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()

                    audioDeviceType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                    audioMode = AudioManager.MODE_IN_COMMUNICATION
                    speakerphoneOn = true
                }

                else -> {
                    audioDeviceType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                    audioMode = AudioManager.MODE_NORMAL
                    speakerphoneOn = false
                }
            }
            // Every available communication device whose type matches is passed to
            // setCommunicationDevice, so if several match, the last one in the list is the one
            // left selected.
            for (deviceInfo in MyApplication.audioManager.availableCommunicationDevices) {

                if (deviceInfo.type == audioDeviceType) {

                    MyApplication.audioManager
                        .setCommunicationDevice(deviceInfo)
                }
            }

            // The mode and speakerphone flag are applied once here. On this API level nothing
            // reapplies them later.
            MyApplication.audioManager.mode = audioMode

            MyApplication.audioManager.isSpeakerphoneOn = speakerphoneOn


            // Looping silent track played with the selected audio attributes
            mPlayer.setDataSource(
                mAssetFileDescriptor.fileDescriptor, mAssetFileDescriptor
                    .startOffset, mAssetFileDescriptor.length
            )
            // The player keeps its own copy of the descriptor, so the asset's one is closed here.
            mAssetFileDescriptor.close()

            // The attributes are set before prepare so that playback uses the stream and usage
            // chosen for this mode.
            mPlayer.setAudioAttributes(mAudioAttributes)

            // Looping keeps an audio stream open for as long as the service lives.
            mPlayer.isLooping = true

            mPlayer.prepare()

            mPlayer.setOnPreparedListener { mPlayer.start() }

        } //api 31 +
        super.onCreate()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Below API 31 the loop is restarted on each start command. Removing it first keeps
        // repeated starts from running two loops side by side.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            handler.removeCallbacks(modeKeeper)
            handler.post(modeKeeper)
        }

        // The output mode may have changed since the service started, so the title and text are
        // rebuilt and reposted on each start.
        notificationBuilder.setContentTitle(
            getString(R.string.output_title)
        )
        notificationBuilder.setContentText(
            getNotificationText()
        )
        val notificationManager =
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)

        notificationManager.notify(
            2,
            notificationBuilder.build()
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Ear-mode handling happens on each start, so toggling the preference and restarting
            // the service adds or removes the proximity listener.
            if (ModeSettings.OutputPrefs.isEarModeOn()) {
                val sensor = proximitySensor
                if (sensor != null) {
                    sensorManager.registerListener(
                        proximityListener,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL
                    )
                } else {
                    // With no proximity sensor, ear mode is written back as off and committed
                    // synchronously before the UI switch is updated.
                    AppPrefs.sharedPreferencesEditor.putBoolean(
                        "ear_mode_on",
                        false
                    )
                    AppPrefs.sharedPreferencesEditor.commit()
                    val outputList =
                        OptionsFragment.OutputListHolder.getOutputList()
                    // Unticks the switch in the last child of outputList, so the ear-mode row must
                    // stay last in that list.
                    outputList.getChildAt(outputList.childCount - 1)
                        .findViewById<SwitchCompat>(
                            R.id.output_switch
                        ).isChecked = false
                }
            } else {
                // When ear mode is off, the listener is removed and any held lock is released so
                // the screen is not left off.
                sensorManager.unregisterListener(proximityListener)
                if (wakeLock.isHeld) {
                    wakeLock.release()
                }
            }
        }
        // The return value of the base class decides the restart behaviour.
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onDestroy() {
        // On API 31+ the player is stopped while playing and always released; below it the
        // ModeKeeper loop is cancelled instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (mPlayer.isPlaying) {
                mPlayer.stop()
                mPlayer.reset()
            }
            mPlayer.release()
        } else
            handler.removeCallbacks(modeKeeper)
        // Both API paths end here, resetting the audio manager to normal mode with the
        // speakerphone off.
        MyApplication.audioManager.mode = AudioManager.MODE_NORMAL
        MyApplication.audioManager.isSpeakerphoneOn = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The listener is removed and the wake lock released so neither outlives the service.
            sensorManager.unregisterListener(proximityListener)
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }
        super.onDestroy()
    }
}
