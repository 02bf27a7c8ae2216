package channels

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * Makes the app's notification channels (API 26 and up). Each create call takes the importance that
 * prepare() sets, and the next one falls back to the default importance unless prepare() runs again.
 */
object NotificationChannelFactory {
    /** The channel that notifications use when no other channel is set. */
    const val DEFAULT_CHANNEL_ID = "CmAppChannel"
    private const val DEFAULT_CHANNEL_NAME = "Notifications"

    private var importance = NotificationManager.IMPORTANCE_DEFAULT

    fun prepare() {
        importance = NotificationManager.IMPORTANCE_HIGH
    }

    /** A channel whose user-visible name is its id. */
    fun createChannel(id: String): NotificationChannel = create(id, id)

    /** A channel named after its id in title case ("MARKETING" is named "Marketing"). */
    fun createNamedChannel(id: String): NotificationChannel =
        create(id, id.lowercase().replaceFirstChar { it.titlecase() })

    fun createDefaultChannel(): NotificationChannel = create(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME)

    /** What the default channel shows beside sound and vibration: a description, lights and a badge. */
    fun applyDefaults(channel: NotificationChannel) {
        channel.description = DEFAULT_CHANNEL_NAME
        channel.enableLights(true)
        channel.setShowBadge(true)
    }

    private fun create(id: String, name: String): NotificationChannel {
        val channel = NotificationChannel(id, name, importance)
        importance = NotificationManager.IMPORTANCE_DEFAULT
        return channel
    }
}
