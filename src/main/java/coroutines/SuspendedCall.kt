package coroutines

import kotlinx.coroutines.CancellableContinuation

/** A suspended call waiting for its value: a value made by Failures.create resumes it with that failure. */
class SuspendedCall(private val continuation: CancellableContinuation<Any?>) {
    fun resumeWith(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        continuation.resumeWith(if (value is Result<*>) value as Result<Any?> else Result.success(value))
    }

    fun cancel(cause: Throwable?) {
        continuation.cancel(cause)
    }
}
