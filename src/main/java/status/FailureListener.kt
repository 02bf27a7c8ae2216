package status

/** Told when a connection is lost, with the error that ended it. */
interface FailureListener {
    fun onDisconnect(message: ErrorInfo)
}
