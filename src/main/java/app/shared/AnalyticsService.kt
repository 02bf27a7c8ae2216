package app.shared

import android.os.Bundle
import android.util.Log

/** Logs analytics events and keeps them, in order, until they are sent. */
class AnalyticsService(val host: AnalyticsHost) {
    class Event(val origin: String, val name: String, val params: Bundle?, val timestamp: Long)

    val events = mutableListOf<Event>()

    fun logEvent(origin: String, name: String, params: Bundle?, foreground: Boolean, allowInterceptor: Boolean, timestamp: Long) {
        Log.d("Analytics", "Logging event: origin=$origin, name=$name, params=$params")
        events.add(Event(origin, name, params, timestamp))
    }
}
