@file:JvmName("NotificationHelper")

package utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Builds a notification on the given channel, creating the channel (named after the first
 * notification's title) on Android 8 and later when it does not exist yet.
 */
fun createNotificationBuilder(
    context: Context,
    channelId: String,
    smallIcon: Int,
    title: String,
    text: String?,
    contentIntent: PendingIntent?
): NotificationCompat.Builder {
    // Channels exist only from Android 8 (API 26); earlier versions ignore the channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(channelId) == null) {
            // The channel is created only once, so the first caller's title stays its name. Low
            // importance means no sound.
            manager.createNotificationChannel(NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW))
        }
    }
    return NotificationCompat.Builder(context, channelId)
        .setSmallIcon(smallIcon)
        .setContentTitle(title)
        .setContentText(text)
        .setContentIntent(contentIntent)
}
