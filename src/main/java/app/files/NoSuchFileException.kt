package app.files

import java.io.File

/**
 * An exception that is thrown when a file is not found during a file system operation.
 */
internal class NoSuchFileException(
    file: File,
    other: File? = null,
    reason: String? = null
) : FileSystemException(file, other, reason)
