package failure

/** Wraps a throwable as the failed result of a call. */
object Failures {
    fun create(exception: Throwable): Any = Result.failure<Any?>(exception)
}
