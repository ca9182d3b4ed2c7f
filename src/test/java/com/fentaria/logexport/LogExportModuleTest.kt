/*
 * Exports log files written under filesDir through exportToDownloads and checks the Downloads
 * entry that results. It then checks the message given for each kind of refused input.
 */
package com.fentaria.logexport

import android.app.Activity
import android.net.Uri
import com.fentaria.app.next.appContext
import com.fentaria.app.next.awaitOnMain
import com.fentaria.app.next.downloadIds
import com.fentaria.app.next.launchApp
import com.fentaria.app.next.readDownload
import expo.modules.kotlin.exception.CodedException
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogExportModuleTest {
  /**
   * JUnit creates a new instance for each test, so each test launches its own activity.
   */
  private val activity: Activity = launchApp().get()

  private fun log(path: String, text: String) =
    File(activity.filesDir, path).apply { parentFile!!.mkdirs(); writeText(text) }

  private fun export(sourceUri: String, target: String) =
    activity.appContext.callAsync("FentariaLogExport", "exportToDownloads", sourceUri, target).awaitOnMain()

  @Test
  fun exportsTheDailyLogIntoDownloads() {
    assertEquals(true, activity.appContext.constants("FentariaLogExport")["supportsPlaintextLogs"])
    val source = log("diagnostics/2026-12-18.log", "12:00 started\n12:01 synced\n")

    val path = export(Uri.fromFile(source).toString(), "2026-12-18-1766059200000.log")

    // The answer is a path relative to shared storage, with the target name kept exactly as given.
    assertEquals("Download/Fentaria/logs/2026-12-18-1766059200000.log", path)
    assertArrayEquals(source.readBytes(), activity.readDownload(activity.downloadIds().single()))
  }

  @Test
  fun rejectsWhatIsNoDailyDiagnosticLogAndLeavesNoEntry() {
    val good = Uri.fromFile(log("diagnostics/2026-12-18.log", "line\n")).toString()
    val target = "2026-12-18-1766059200000.log"
    // Each case breaks one rule: a source that is not a file URI, a file URI with a host, a file
    // outside the diagnostics folder, a file name that does not match the expected pattern, a
    // target whose leading part differs from the source name, and an empty log.
    val cases = listOf(
      Triple("content://media/2026-12-18.log", target, "Invalid diagnostic source URI."),
      Triple("file://host" + Uri.parse(good).path, target, "Invalid diagnostic source URI."),
      Triple(Uri.fromFile(log("other/2026-12-18.log", "line\n")).toString(), target, "Invalid diagnostic log file."),
      Triple(Uri.fromFile(log("diagnostics/notes.log", "line\n")).toString(), target, "Invalid diagnostic log file."),
      Triple(good, "2026-12-17-1766059200000.log", "Invalid diagnostic log file."),
      Triple(Uri.fromFile(log("diagnostics/2026-12-17.log", "")).toString(), "2026-12-17-1766059200000.log", "Invalid diagnostic log size."),
    )
    for ((source, name, message) in cases) {
      assertEquals(message, assertThrows(CodedException::class.java) { export(source, name) }.message)
    }
    // No refused export may leave a Downloads entry behind.
    assertEquals(emptyList<Long>(), activity.downloadIds())
  }
}
