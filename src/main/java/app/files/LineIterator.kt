/*
 * Iterates the lines of a LineSequence's reader one at a time: hasNext reads one line ahead, and
 * next hands it out.
 */
package app.files

import java.io.BufferedReader

/**
 * An iterator for buffered lines.
 */
internal class LineIterator(private val source: LineSequence) : Iterator<String> {

    private var nextLine: String? = null
    private var done: Boolean = false

    override fun hasNext(): Boolean {
        // Once readLine returns null, done stops further reads, so repeated hasNext calls keep
        // returning false.
        if (nextLine == null && !done) {
            nextLine = (source.src as BufferedReader).readLine()
            if (nextLine == null) {
                done = true
            }
        }
        return nextLine != null;
    }

    override fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val answer = nextLine
        nextLine = null
        return answer!!
    }

}
