/*
 * Tests the Kotlin file helpers inside a temporary directory: recursive copy and delete,
 * resolveHttpCache, and LineSequence built from a reader, an iterator, an array or a list. JUnit
 * creates one instance per test method, so each test gets its own fresh directory.
 */
package app.files

import java.io.BufferedReader
import java.io.File
import java.io.StringReader
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FileExtensionsTest {
    private val dir = Files.createTempDirectory("files").toFile()

    @Test
    fun copiesAFileAndOnlyADirectoryItself() {
        val source = File(dir, "a.txt").apply { writeText("hello") }
        val target = File(dir, "out/b.txt")
        // The copy creates the missing parent directory "out".
        source.copyRecursively(target)
        assertEquals("hello", target.readText())

        val tree = File(dir, "tree").apply { mkdirs() }
        File(tree, "child.txt").writeText("x")
        val copy = File(dir, "copy")
        tree.copyRecursively(copy)
        assertTrue(copy.isDirectory)
        // Copying a directory yields only an empty directory, because child.txt is not copied.
        assertEquals(0, copy.list()!!.size)
    }

    @Test(expected = NoSuchFileException::class)
    fun missingSourceFails() {
        File(dir, "missing").copyRecursively(File(dir, "target"))
    }

    @Test(expected = FileAlreadyExistsException::class)
    fun targetThatCannotBeDeletedFails() {
        val source = File(dir, "a.txt").apply { writeText("a") }
        val target = File(dir, "full").apply { mkdirs() }
        File(target, "keep.txt").writeText("k")
        // The target is a directory that still holds keep.txt, so it cannot be replaced and the
        // copy throws.
        source.copyRecursively(target)
    }

    @Test
    fun deletesATree() {
        val tree = File(dir, "t/u/v").apply { mkdirs() }
        File(tree, "f.txt").writeText("f")
        assertTrue(File(dir, "t").deleteRecursively())
        assertFalse(File(dir, "t").exists())
    }

    @Test
    fun resolvesTheHttpCacheOnRelativeAndAbsoluteBases() {
        assertEquals(File("/data/UnityAdsHttpCache"), File("/data").resolveHttpCache())
        assertEquals(File("cache/UnityAdsHttpCache"), File("cache").resolveHttpCache())
        // An empty base resolves to the bare relative name.
        assertEquals(File("UnityAdsHttpCache"), File("").resolveHttpCache())
    }

    @Test
    fun readsLinesFromAReaderOnce() {
        val lines = LineSequence(BufferedReader(StringReader("one\ntwo\n")))
        assertEquals(listOf("one", "two"), lines.toList())
        // The first toList consumes the reader, so a second pass yields nothing.
        assertEquals(emptyList<String>(), lines.toList())
    }

    @Test
    fun readsLinesFromTheOtherSources() {
        val iterator = listOf("a", "b").iterator()
        assertEquals(listOf("a", "b"), LineSequence(iterator, 1).toList())
        assertEquals(listOf("c"), LineSequence(arrayOf("c"), 2).toList())
        assertEquals(listOf("d", "e"), LineSequence(listOf("d", "e"), 3).toList())
    }
}
