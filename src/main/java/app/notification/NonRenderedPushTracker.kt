/*
 * Reports a push message that was not shown as a notification by passing its message id to the
 * application's helper, then logs it.
 */
package app.notification

import android.util.Log
import com.quameren.cm_app.MainApp
import com.quameren.cm_app.NotificationService

class NonRenderedPushTracker(private val service: NotificationService, private val messageId: String) {
    suspend fun track() {
        val application = service.applicationContext as MainApp
        application.helper.trackPush(messageId)
        Log.d("NotificationService", "Non-rendered push tracked: $messageId")
    }
}
