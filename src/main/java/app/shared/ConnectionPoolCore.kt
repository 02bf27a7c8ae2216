package app.shared

import scheduling.TaskScheduler

/** The core of a connection pool, made on the app's task scheduler. */
class ConnectionPoolCore(scheduler: TaskScheduler)
