package app.shared

import scheduling.TaskScheduler

/** The core of a connection pool; its scheduler runs the pool's tasks. */
class ConnectionPoolCore(val scheduler: TaskScheduler)
