package checks

/** Checks of provided values. */
object Checks {
    fun requireProvided(value: Any?): Any {
        return value ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}
