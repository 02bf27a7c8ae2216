package buffer

import java.io.ByteArrayOutputStream

/** A growing buffer of bytes written as text (UTF-8) or one byte at a time. */
class OutputBuffer : ByteArrayOutputStream() {
    fun writeText(text: String) {
        write(text.toByteArray())
    }

    fun writeByte(byte: Byte) {
        write(byte.toInt())
    }
}
