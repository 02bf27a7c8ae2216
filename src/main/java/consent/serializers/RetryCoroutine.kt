/*
 * Waits delayMs, then lets the manager's retryable run retryFn with that same manager.
 */
package consent.serializers

import kotlinx.coroutines.delay
import net.norrorel.cm_sdk_android_v3.RetryManager

internal suspend fun retryCoroutine(delayMs: Long, retryManager: RetryManager, retryFn: (RetryManager) -> Unit) {
    delay(delayMs)
    retryManager.retryable.performRetry { retryFn(retryManager) }
}
