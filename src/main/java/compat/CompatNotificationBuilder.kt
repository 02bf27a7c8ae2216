package compat

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build

/**
 * Collects a notification's parts and builds an android.app.Notification. `notification` holds the
 * when, icon, defaults and flags that callers set directly.
 */
class CompatNotificationBuilder(private val context: Context, var channelId: String) {
    val notification = Notification()
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var priority = Notification.PRIORITY_DEFAULT
    var contentIntent: PendingIntent? = null
    private var largeIcon: Bitmap? = null

    fun setLargeIcon(icon: Bitmap?) {
        largeIcon = icon
    }

    fun setAutoCancel(autoCancel: Boolean) {
        notification.flags = if (autoCancel) notification.flags or Notification.FLAG_AUTO_CANCEL
        else notification.flags and Notification.FLAG_AUTO_CANCEL.inv()
    }

    fun setDefaults(defaults: Int) {
        notification.defaults = defaults
    }

    fun build(): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, channelId)
        } else {
            Notification.Builder(context)
        }
        return builder
            .setWhen(notification.`when`)
            .setSmallIcon(notification.icon)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(contentIntent)
            .setLargeIcon(largeIcon)
            .setPriority(priority)
            .setDefaults(notification.defaults)
            .setAutoCancel(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
            .build()
    }

    companion object {
        private const val MAX_CHARSEQUENCE_LENGTH = 5 * 1024

        /** Cuts text longer than the 5 KiB that a notification keeps. */
        @JvmStatic
        fun prepareText(text: CharSequence?): CharSequence? =
            if (text != null && text.length > MAX_CHARSEQUENCE_LENGTH) text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) else text
    }
}
