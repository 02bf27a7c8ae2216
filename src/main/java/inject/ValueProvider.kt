package inject

/** Provides a value on each call. */
interface ValueProvider {
    fun get(): Any
}
