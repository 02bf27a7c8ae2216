/*
 * Extension functions on File that copy one entry onto a target, delete a tree bottom-up, and
 * place a fixed cache directory name under a base directory. The functions share no state.
 */
package app.files

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.io.FileWalkDirection

fun File.copyRecursively(target: File) {
    if (!exists()) {
        throw NoSuchFileException(this, null, "The source file doesn't exist.")
    }
    // An existing target is deleted first. A non-empty target directory cannot be deleted this
    // way, so the call throws.
    if (target.exists() && !target.delete()) {
        throw FileAlreadyExistsException(
            this,
            target,
            "Tried to overwrite the destination, but failed to delete it."
        )
    }
    // A directory source gets only an empty target directory. Its children are not copied.
    if (isDirectory) {
        if (!target.mkdirs()) {
            throw FileSystemException(this, target, "Failed to create target directory.")
        }
    } else {
        target.parentFile?.mkdirs()
        val fileInputStream = FileInputStream(this)
        fileInputStream.use { input ->
            FileOutputStream(target).use { output ->
                input.copyTo(output)
            }
        }
    }
}

fun File.deleteRecursively(): Boolean {
    var result = true
    // Bottom-up order deletes children before their directory, so each directory is empty when it
    // is reached.
    val walk = walk(FileWalkDirection.BOTTOM_UP)
    val iterator = walk.iterator()
    while (iterator.hasNext()) {
        val element = iterator.next()
        // An entry that is already gone counts as deleted. One failure makes the result false, but
        // the walk continues.
        result = (element.delete() || !element.exists()) && result
    }
    return result
}

fun File.resolveHttpCache(): File {
    val cacheDir = File("UnityAdsHttpCache")
    val path = cacheDir.path
    val separator = File.separatorChar
    val firstSeparator = path.indexOf(separator, 0)
    // Length of the path's root prefix (separator, drive or network share); zero for a relative path.
    val length = if (firstSeparator == 0) {
        // Two leading separators mark a network path. For "//host/share/x", the prefix runs
        // through the separator after share, giving 13.
        if (path.length > 1 && path[1] == separator) {
            val hostEnd = path.indexOf(separator, 2)
            if (hostEnd < 0) 1
            else {
                val shareEnd = path.indexOf(separator, hostEnd + 1)
                if (shareEnd >= 0) shareEnd + 1 else path.length
            }
        } else {
            1
        }
    } else if (firstSeparator > 0 && path[firstSeparator - 1] == ':') {
        firstSeparator + 1
    } else if (firstSeparator == -1 && path.endsWith(':')) {
        path.length
    } else {
        0
    }
    if (length > 0) {
        return cacheDir
    } else {
        // A relative name is joined under this file. A separator is added unless this path is
        // empty or already ends with one, so "/data/cache" gives "/data/cache/" followed by the
        // name.
        val parentFile = this.toString()
        return if (!parentFile.isEmpty() && !parentFile.endsWith(File.separatorChar))
            File(parentFile + File.separatorChar + cacheDir)
        else
            File(parentFile + cacheDir)
    }
}
