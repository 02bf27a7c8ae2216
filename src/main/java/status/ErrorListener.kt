package status

/** Told of an error message. */
interface ErrorListener {
    fun onMessage(message: ErrorInfo)
}
