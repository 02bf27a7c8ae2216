package app.files

import java.io.BufferedReader

/**
 * A sequence over the lines of a BufferedReader, or over an iterator, an array, an iterable or a string,
 * chosen by srcType.  It does not close the underlying reader.
 */
class LineSequence(val src: Any, val srcType: Int) : Sequence<String> {
    constructor(reader: BufferedReader) : this(reader, 0)

    /**
     * Type 0 can be consumed only once, since it reads from the reader. Type 1 returns the same
     * iterator on every call. Any other unknown value is treated as a String, whose characters
     * are the elements.
     */
    override fun iterator(): Iterator<String> {
        return when(srcType) {
            0 -> LineIterator(this)
            1 -> src as Iterator<String>
            2 -> (src as Array<*>).iterator() as Iterator<String>
            3 -> (src as Iterable<String>).iterator()
            else -> {
                (src as String).map { it.toString() }.iterator()
            }
        }
    }
}
