package coroutines

import kotlinx.coroutines.Job

// The coroutine Job and its context key, under the names this code uses for them.
typealias ActiveJob = Job

object JobKey {
    val instance = Job
}
