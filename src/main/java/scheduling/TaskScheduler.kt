package scheduling

/** The app's one task scheduler. */
class TaskScheduler private constructor() {
    companion object {
        val instance = TaskScheduler()
    }
}
