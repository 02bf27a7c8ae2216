package app.shared

import android.os.Bundle

/** Receives errors that a client reports, to be logged as analytics events. */
interface ErrorEventSink {
    fun logClientError(appInstanceId: String?, bundle: Bundle?, extra: String?)
}
