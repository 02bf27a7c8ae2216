package textio

import buffer.OutputBuffer

/** Writes text into buffers. */
object TextWriters {
    fun writeString(sink: OutputBuffer, value: String) {
        sink.writeText(value)
    }
}
