/*
 * Receives Firebase data messages and decides whether to show a notification, and how. Retention
 * messages flagged winembackBackground are only tracked. Other retention messages are shown
 * through DataMessageNotifier when the "MARKETING" channel is enabled. Any other message is
 * dropped if the screen is unlocked and the app process is in the foreground. Otherwise it is
 * shown only when devicePushEnabled is "true", with localized text for interest and mail events.
 * Tracking and display run in coroutines on the main dispatcher, so onMessageReceived returns
 * before they finish.
 */
package com.quameren.cm_app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import app.notification.NonRenderedPushTracker
import app.notification.NotificationBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.notification.DataMessageNotifier

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
class NotificationService : FirebaseMessagingService() {

    /**
     * Returns true only when the app-level switch, the channel's importance and, on API 28 or
     * newer, the channel's group all allow notifications; an id that is not registered counts as
     * disabled. Below API 26 only the app-level switch is checked.
     */
    fun isChannelEnabled(channelId: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = baseContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (!manager.areNotificationsEnabled()) return false // App-level switch off

            val channel = manager.notificationChannels.find { it.id == channelId } ?: return false
            if (channel.importance == NotificationManager.IMPORTANCE_NONE) return false // Channel switch off

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Blocking a channel group was added in API 28, so older versions skip this check.
                val group = channel.group?.let { manager.getNotificationChannelGroup(it) }
                if (group?.isBlocked == true) return false // Group switch off
            }

            return true
        } else {
            return NotificationManagerCompat.from(baseContext).areNotificationsEnabled()
        }
    }

    companion object {
        const val defaultNotificationId = 0
        private const val TAG = "NotificationService"
        private const val RETENTION = "retention"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "Notification received: " + message.data)
        val type = message.data["type"]

        // Check for non-rendered push notification (win-back)
        val winembackBackground = message.data["winembackBackground"]?.lowercase()
        if (winembackBackground == "true" && type == RETENTION) {
            Log.d(TAG, "Non-rendered push notification received (winembackBackground=true)")
            val id = message.data["id"]
            if (id != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    NonRenderedPushTracker(this@NotificationService, id).track()
                }
            }
            // This return happens whether or not an id was present, so a non-rendered push never
            // reaches any display path.
            return;
        }

        if (type == RETENTION) {
            if (!isChannelEnabled("MARKETING")) {
                Log.w(TAG, "Marketing notifications are not enabled!")
                return // Marketing notifications are disabled
            }
            // The message is recorded with the shared notifier before the notification is built.
            DataMessageNotifier.getInstance().addRetentionNotification(message);
            // If this is a retention message, create the notification
            CoroutineScope(Dispatchers.Main).launch {
                DataMessageNotifier(message, this@NotificationService).show()
            }
            return
        }

        val context = baseContext
        // Foreground suppression applies only when the screen is unlocked or KeyguardManager is
        // unavailable; on a locked screen the message always goes on to the display checks.
        val keyguardManager = context.getSystemService(KEYGUARD_SERVICE) as KeyguardManager?
        if (keyguardManager == null || !keyguardManager.isKeyguardLocked) {
            // The screen is unlocked: skip the notification if the app is in the foreground
            val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager?
            val procInfos = am?.runningAppProcesses
            if (procInfos != null) {
                for (processInfo in procInfos) {
                    // The app counts as foreground when any running process has FOREGROUND
                    // importance and a name equal to the package name.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (processInfo.processName == context.packageName) {
                            // The app is in the foreground
                            return
                        }
                    }
                }
            }
        }

        // The app is in the background or the screen is locked
        val isDeviceEnabled = message.data["devicePushEnabled"]?.lowercase() == "true"

        // A missing or non-"true" devicePushEnabled value means nothing is shown.
        if (isDeviceEnabled) {

            DataMessageNotifier.getInstance().addRetentionNotification(message);
            val notificationType = message.data["notificationType"]
            var title = message.data["title"] ?: ""
            var text = message.data["text"] ?: ""

            var firstName: String;
            var age: String = "";

            // Prefers "image" and falls back to "imgUrl"; the interest and mail branches below
            // replace this with "imgUrl" alone, which may be null.
            var imageUrl: String? = message.data["image"] ?: message.data["imgUrl"];
            // The sender id tries fromMemberId, then memberId, then 1; a non-numeric value falls
            // through, so fromMemberId="abc" with memberId="42" gives 42.
            val fromMemberIdInt = message.data["fromMemberId"]?.toIntOrNull()
                ?: message.data["memberId"]?.toIntOrNull() ?: 1


            // In the localized text, {1} is replaced by firstName and {2} by age; either becomes
            // an empty string when absent from the payload.
            if (type != "transactional" && notificationType == "INTEREST.SENT") {
                title = baseContext.getString(R.string.interest_received_title)
                firstName = message.data["firstName"] ?: ""
                age = message.data["age"] ?: ""
                text = baseContext.getString(R.string.interest_received_text)
                    .replace("{1}", firstName)
                    .replace("{2}", age)
                imageUrl = message.data["imgUrl"]
            } else if (type != "transactional" && notificationType == "MAIL.SENT") {
                title = baseContext.getString(R.string.new_mail_arrived_title)
                firstName = message.data["firstName"] ?: ""
                age = message.data["age"] ?: ""
                text = baseContext.getString(R.string.new_mail_arrived_text)
                    .replace("{1}", firstName)
                    .replace("{2}", age)
                imageUrl = message.data["imgUrl"]
            } else if (type != "transactional") {
                return;
            }
            // Building happens in a coroutine on the main dispatcher, so this method returns
            // before the notification is built.
            CoroutineScope(Dispatchers.Main).launch {
                NotificationBuilder(
                    this@NotificationService,
                    imageUrl,
                    notificationType,
                    message, title, text, fromMemberIdInt
                ).build()
            }
        }
    }
}
