package forwarding

import status.ErrorInfo

/** Forwards an error to whoever handles it. */
fun interface ErrorForwarder {
    fun forward(error: ErrorInfo)
}
