/*
 * Runs as a foreground service that keeps the phone's audio routing pinned to the output mode held
 * in VolumeLockHolder. It can also blank the screen when the proximity sensor reports something
 * near. onCreate posts the persistent notification and, on Lollipop and later, fetches the
 * proximity sensor and a proximity wake lock. Each onStartCommand restarts a main-thread runnable
 * that reapplies the audio mode every 500 ms, rewrites the notification text for the current mode,
 * and registers or unregisters the proximity listener according to the ear-mode flag. onDestroy
 * stops the loop, drops the sensor and wake lock, and returns audio to normal routing with the
 * speaker off.
 */
package com.briviria.volumeman

import a2.VolumeLockHolder

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import androidx.core.app.NotificationCompat

import kotlin.properties.Delegates

class OutputService : Service() {

    /**
     * Bound to the main looper, so ModeUpdater runs on the same thread as the service callbacks
     * that post and cancel it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var sensorManager: SensorManager
    /**
     * Stays null before Lollipop or on devices with no proximity sensor, and onStartCommand checks
     * it before registering.
     */
    private var proximitySensor: Sensor? = null
    /**
     * Only initialized on Lollipop and later, so every use of it sits behind the same SDK check.
     */
    private lateinit var wakeLock: PowerManager.WakeLock
    private val proximityListener = ProximityListener()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @SuppressLint("InvalidWakeLockTag")
    override fun onCreate() {
        val notificationPendingIntent = PendingIntent.getActivity(this, 0,
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this, "output")
        builder
                .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_phone_iphone_notification_24dp)
                .setContentTitle(getString(R.string.service_output_title))
                .setContentText(getString(R.string.service_output_text))
                .setContentIntent(notificationPendingIntent)
                .setWhen(System.currentTimeMillis())

        val notification = builder.build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(
                            NotificationChannel("output", getString(R.string.service_output_title),
                                    NotificationManager.IMPORTANCE_MIN))
            builder.setChannelId("output")
        }

        // Id 2 is reused by notify in onStartCommand, so those updates replace this foreground
        // notification rather than adding a second one.
        startForeground(2, notification)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Initialize the SensorManager and the proximity sensor
            sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            // Initialize the WakeLock
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG")
        }

        super.onCreate()
    }

    private val modeUpdater = ModeUpdater()

    /**
     * Reapplies the routing for the current outputMode and then reposts itself, so a mode or
     * speaker change made elsewhere is set back within about half a second, until onStartCommand
     * or onDestroy removes the callbacks.
     */
    private inner class ModeUpdater : Runnable {

        private var receiverMode: Int by Delegates.notNull()

        override fun run() {
            // The compat preference picks MODE_IN_CALL instead of MODE_IN_COMMUNICATION, and the
            // choice applies to both receiver and speaker output.
            if (MyApplication.prefs.getBoolean("receiver_mode_compat", false)) {
                receiverMode = AudioManager.MODE_IN_CALL
            } else {
                receiverMode = AudioManager.MODE_IN_COMMUNICATION
            }

            // 0 gives normal mode with the speaker off, 1 gives the chosen call mode with the
            // speaker off, and 2 gives the same mode with the speaker on. Any other value changes
            // nothing, but the loop still reposts.
            when (VolumeLockHolder.outputMode) {
                0 -> {
                    MyApplication.audioManager.isSpeakerphoneOn = false
                    MyApplication.audioManager.mode = AudioManager.MODE_NORMAL
                }
                1 -> {
                    MyApplication.audioManager.isSpeakerphoneOn = false
                    MyApplication.audioManager.mode = receiverMode
                }
                2 -> {
                    MyApplication.audioManager.isSpeakerphoneOn = true
                    MyApplication.audioManager.mode = receiverMode
                }
            }

            handler.postDelayed(this, 500)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Run the output mode updater
        handler.removeCallbacks(modeUpdater)
        // The removeCallbacks just before this keeps repeated start commands from stacking several
        // 500 ms loops, and post runs the new one at once.
        handler.post(modeUpdater)

        // For mode 2 this gives the current-output prefix followed by the speaker label, and
        // unknown modes fall back to the generic service text.
        val status = when (VolumeLockHolder.outputMode) {
            0 -> getString(R.string.service_output_current) + getString(R.string.output_normal)
            1 -> getString(R.string.service_output_current) + getString(R.string.output_receiver)
            2 -> getString(R.string.service_output_current) + getString(R.string.output_speaker)
            else -> getString(R.string.service_output_text)
        }

        val notificationPendingIntent = PendingIntent.getActivity(this, 0,
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this, "output")
        builder
                .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_phone_iphone_notification_24dp)
                .setContentTitle(getString(R.string.service_output_title))
                .setContentText(status)
                .setContentIntent(notificationPendingIntent)
                .setWhen(System.currentTimeMillis())

        val notification = builder.build()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        manager.notify(2, notification)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (VolumeLockHolder.isEarModeOn) {
                // Register the listener for the proximity sensor
                val sensor = proximitySensor
                if (sensor != null) {
                    // Once the listener is registered, ProximityListener acquires and releases the
                    // wake lock as readings change.
                    sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
                } else {
                    // Immediately turn off the option as it won't work without a sensor
                    MyApplication.prefsEditor.putBoolean("ear_mode_on", false)
                    // commit writes synchronously, so the preference is already off when the
                    // activity reselects the options item.
                    MyApplication.prefsEditor.commit()
                    // Tell the MainActivity to update the options fragment
                    MainActivity._instance?.selectNavItem(R.id.navigation_options)
                }
            } else {
                // Unregister the listener for the proximity sensor and release the WakeLock
                sensorManager.unregisterListener(proximityListener)
                // Guarded because releasing a reference-counted wake lock that is not held throws.
                if (wakeLock.isHeld) {
                    wakeLock.release()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Stop the mode updater
        handler.removeCallbacks(modeUpdater)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Unregister the SensorEventListener and the WakeLock
            sensorManager.unregisterListener(proximityListener)
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }

        // Same routing as outputMode 0, so audio is not left in a call mode after the service
        // stops.
        MyApplication.audioManager.isSpeakerphoneOn = false
        MyApplication.audioManager.mode = AudioManager.MODE_NORMAL

        super.onDestroy()
    }

    private inner class ProximityListener : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            // Turn the screen off while something is near the proximity sensor
            if (event?.values?.get(0) == 0f) {
                // Checked first so repeated near readings do not stack acquisitions on the
                // reference-counted lock, which a single release would then not undo.
                if (!wakeLock.isHeld) {
                    wakeLock.acquire(600_000L) // Released automatically after ten minutes at the latest
                }
            } else {
                if (wakeLock.isHeld) {
                    wakeLock.release()
                }
            }
        }

        /**
         * Accuracy changes are ignored, because only the distance value drives the wake lock.
         */
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }
}
