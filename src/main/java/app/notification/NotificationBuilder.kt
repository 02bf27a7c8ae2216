/*
 * Shows a notification for a member-related push message unless the user has turned off its
 * channel. build loads the optional thumbnail on the IO dispatcher and maps the message type to
 * one of two channel ids. It then reports the message id and posts a notification whose id and
 * PendingIntent request code are both memberId. NotificationType holds the two channel ids.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.quameren.cm_app.MainActivity
import com.quameren.cm_app.MainApp
import com.quameren.cm_app.NotificationService
import com.quameren.cm_app.R
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationBuilder(
    private val service: NotificationService,
    private val imageUrl: String?,
    private val notificationType: String?,
    private val remoteMessage: RemoteMessage,
    private val title: CharSequence?,
    private val body: CharSequence?,
    private val memberId: Int
) {
    suspend fun build() {
        val notificationBuilder = NotificationCompat.Builder(service.baseContext, "CmAppChannel")
        // No thumbnail is fetched when imageUrl is null. A failed load passes null to
        // setLargeIcon.
        val loader = imageUrl?.let { ThumbnailLoader(it) }

        // The thumbnail is fetched before the channel check, so it is downloaded even when nothing
        // is shown.
        loader?.let {
            notificationBuilder.setLargeIcon(withContext(Dispatchers.IO) { it.load() })
        }

        // Any other type, null included, falls back to the mail channel. For example,
        // "INTEREST.SENT" picks the message channel, and anything else picks "MAIL.SENT".
        val type =
            when (notificationType) {
                NotificationType.REM_MESSAGE -> NotificationType.REM_MESSAGE
                NotificationType.REM_MAIL -> NotificationType.REM_MAIL
                else -> NotificationType.REM_MAIL
            }

        type.let {
            // A disabled channel ends the call after logging, with no tracking and no
            // notification.
            if (!service.isChannelEnabled(type)) {
                Log.d("NotificationService", "User has notification channel $type disabled!")

            } else {
                // Tracking happens before the notification is built and posted.
                remoteMessage.data["id"]?.let {
                    val application =
                        service.applicationContext as MainApp
                    application.helper.trackPush(it)
                }

                notificationBuilder.setAutoCancel(true)
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
                notificationBuilder.setWhen(System.currentTimeMillis())
                notificationBuilder.setSmallIcon(R.drawable.ic_disc_full_filled)
                notificationBuilder.setContentTitle(title)
                notificationBuilder.setContentText(body)
                notificationBuilder.setChannelId(type)
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)

                // Replaces the DEFAULT_ALL set above with sound and lights only.
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
                val messageId = remoteMessage.messageId

                val intent = Intent(
                    service.baseContext,
                    MainActivity::class.java
                ).let {
                    // memberId travels as a String extra. The raw notificationType is passed, not
                    // the resolved channel id.
                    it.putExtra("memberId", memberId.toString())
                    it.putExtra("notificationType", notificationType)
                    it.putExtra("message_id", messageId)
                    it.setAction("io.flutter.plugins.firebase.messaging.NOTIFICATION")

                    it
                }
                // memberId is the request code, so later messages for the same member reuse the
                // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest extras.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(
                    service.baseContext,
                    memberId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                ))

                val manager = service.baseContext.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager

                Log.d(
                    "NotificationService",
                    "Notification($memberId): $title - $body"
                )

                // Using memberId as the notification id replaces any earlier notification for the
                // same member.
                manager.notify(memberId, notificationBuilder.build())
            }
        }
    }

    /**
     * These values serve both as accepted notificationType strings and as channel ids.
     */
    object NotificationType {
        const val REM_MESSAGE = "INTEREST.SENT"
        const val REM_MAIL = "MAIL.SENT"
    }
}
