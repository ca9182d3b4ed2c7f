/*
 * Checks the QuabeNex file downloader against a local HTTP server in five ways. The body must land
 * in the destination, with progress reported on the main thread. An error status must leave no
 * file, and a missing Content-Type must fall back to a generic type. Stat must tell files from
 * folders, and native loading must retry after a failure. Each test gets its own server, which is
 * stopped afterwards, and its own temporary folder.
 */
package com.quabenex

import android.os.Looper
import com.fentaria.app.next.download
import com.fentaria.app.next.startFileServer
import com.fentaria.app.next.url
import com.jalderix.nitro.quabenex.Func_void_double_double_java
import com.jalderix.nitro.quabenex.NitroFile
import com.jalderix.nitro.quabenex.QuabeNexOnLoad
import java.io.File
import java.nio.file.Files
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FileDownloaderTest {
  /**
   * Seed 7 makes the 48,000 bytes identical on every run.
   */
  private val body = Random(7).nextBytes(48_000)
  private val server = startFileServer(body)
  private val folder = Files.createTempDirectory("downloads").toFile()

  @After
  fun stop() = server.stop(0)

  @Test
  fun downloadStreamsTheBodyWithProgressOnTheMainThread() {
    val progress = mutableListOf<Pair<Double, Double>>()
    // The "new" folder does not exist yet, so the download has to create it.
    val destination = File(folder, "new/report.pdf")

    val file = download(server.url + "/report.pdf", destination, Func_void_double_double_java { done, total ->
      assertTrue(Looper.myLooper() == Looper.getMainLooper())
      progress += done to total
    })

    // The name is the last path segment, and the MIME type is the server's Content-Type.
    assertEquals(NitroFile("report.pdf", "application/pdf", destination.absolutePath), file)
    assertArrayEquals(body, destination.readBytes())
    // The final progress report gives the whole size as both done and total.
    assertEquals(body.size.toDouble() to body.size.toDouble(), progress.last())
  }

  @Test
  fun anErrorStatusLeavesNoFileAndNoContentTypeIsOctetStream() {
    val missing = File(folder, "missing.bin")
    val error = assertThrows(RuntimeException::class.java) { download(server.url + "/missing", missing) }
    assertEquals("HTTP 404: Failed to download file", error.message)
    // A failed download must not leave a partial file behind.
    assertFalse(missing.exists())

    assertEquals("application/octet-stream", download(server.url + "/raw", File(folder, "raw.bin")).mimeType)
  }

  @Test
  fun statTellsAFileFromAFolder() {
    val file = File(folder, "a.txt").apply { writeText("hello") }
    val stat = file.toNitroFileStat()
    assertEquals(5.0, stat.size, 0.0)
    // mtime is in milliseconds, the same unit as lastModified.
    assertEquals(file.lastModified().toDouble(), stat.mtime, 0.0)
    assertTrue(stat.isFile && !stat.isDirectory)
    val folderStat = folder.toNitroFileStat()
    assertTrue(folderStat.isDirectory && !folderStat.isFile)
  }

  @Test
  fun nativeLoadIsRetriedAfterAFailureAndThenDoneOnce() {
    // The library is looked up in java.library.path as a single folder, then moved aside so that
    // loading fails.
    val library = File(System.getProperty("java.library.path"), System.mapLibraryName("QuabeNex"))
    val aside = File(library.path + ".aside")
    assertTrue(library.renameTo(aside))
    try {
      assertThrows(UnsatisfiedLinkError::class.java) { QuabeNexOnLoad.initializeNative() }
    } finally {
      // The library is put back even if the assertion fails, so later loads can still find it.
      aside.renameTo(library)
    }
    QuabeNexOnLoad.initializeNative()
    QuabeNexOnLoad.initializeNative()
    val logs = ShadowLog.getLogsForTag("QuabeNexOnLoad").map { it.msg }
    // There are two "Loading" lines: one for the failed attempt and one for the first success. The
    // third call loads nothing.
    assertEquals(2, logs.count { it.startsWith("Loading") })
    assertTrue(logs.any { it.startsWith("Failed to load") } && logs.last().startsWith("Successfully"))
  }
}
