package net.norrorel.cm_sdk_android_v3

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import consent.serializers.retryCoroutine

/**
 * Reloads [retryable] after [delayMs], at most [maxRetries] times until [reset]; past that the
 * callback gets false and the count starts afresh, so a later failure is retried again.
 */
class RetryManager(
    val retryable: WebViewManager,
    private val maxRetries: Int = 3,
    private val delayMs: Long = 1000L,
) {
    private var retryCount = 0
    private var retryJob: Job? = null

    fun retry(callback: (Boolean) -> Unit) {
        if (retryCount >= maxRetries) {
            reset()
            callback(false)
            return
        }
        retryCount++
        retryJob = retryable.coroutineScope.launch {
            retryCoroutine(delayMs, this@RetryManager) { callback(true) }
        }
    }

    fun reset() {
        retryCount = 0
        retryJob?.cancel()
        retryJob = null
    }
}
