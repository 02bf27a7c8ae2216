/*
 * Builds and posts a notification from the key-value data of a push message, then reports the
 * message id. show reads title, text, id and an optional image URL from the data, and loads the
 * image on the IO dispatcher. It attaches an intent that opens MainActivity and carries every data
 * entry. The companion keeps a process-wide list that callers append retention messages to.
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

class DataMessageNotifier(private val data: RemoteMessage, private val service: NotificationService) {
    suspend fun show() {
        val id = data.data["id"]

        val alertsManager =  service.baseContext.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // The channel id given here is replaced by the later setChannelId call.
        val notificationBuilder = NotificationCompat.Builder(
            service.baseContext,
            "CmAppChannel"
        )

        val title = data.data["title"]
        val text = data.data["text"]
        val channelId = "MARKETING"

        // When the key is present but the load fails, setLargeIcon still runs and receives null.
        if (data.data.containsKey("image")) {
            val imageUrl = data.data["image"]!!
            notificationBuilder.setLargeIcon(withContext(Dispatchers.IO) { ThumbnailLoader(imageUrl).load() })
        }

        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
        notificationBuilder.setWhen(System.currentTimeMillis())
        notificationBuilder.setSmallIcon(R.drawable.ic_disc_full_filled)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(text)
        notificationBuilder.setChannelId(channelId)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)

        // This second setDefaults replaces DEFAULT_ALL, leaving only sound and lights.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)

        val intent = Intent(
            service.baseContext,
            MainActivity::class.java
        )

        intent.putExtra("notificationType", channelId)
        intent.putExtra("message_id", data.messageId)
        // Data entries are added after the fixed extras, so a data key named notificationType or
        // message_id overwrites them.
        for (item in data.data.entries) {
            intent.putExtra(item.key, item.value)
        }
        intent.setAction("io.flutter.plugins.firebase.messaging.NOTIFICATION")

        // The request code is the id's hash. Messages sharing an id reuse one PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with this message's.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(
            service.baseContext,
            id?.hashCode() ?: 0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        ))

        // A missing id gives 0, so every message without an id replaces the previous one. Ids with
        // equal hash codes also share one slot, and the content intent of that slot.
        alertsManager.notify(id?.hashCode() ?: 0, notificationBuilder.build())

        Log.d("NotificationService", "Display Notification: $id - $title - $text")
        // Tracking runs only for messages with an id, after the notification is posted.
        if (id != null) {
            val application =
                service.applicationContext as MainApp
            application.helper.trackPush(id)
        }
    }

    companion object {
        /** The retention messages that reached the app while its process lives, oldest first. */
        val retentionNotifications = mutableListOf<RemoteMessage>()

        /**
         * Returns the companion object itself, which holds the shared list.
         */
        fun getInstance() = this

        /**
         * Appends in arrival order. Nothing here removes entries.
         */
        fun addRetentionNotification(message: RemoteMessage) {
            retentionNotifications.add(message)
        }
    }
}
