/*
 * Runs the app once from launch to downloads and prints each answer, as a walk-through rather than
 * a set of assertions. It launches the manifest's launcher activity and then reaches every module
 * through its Expo AppContext: the build constants, the log export into Downloads, the message
 * selection view and its action menu, both payment calls, and finally the native QuabeNex
 * downloader against a local HTTP server. Async calls are awaited with awaitOnMain, so the main
 * looper keeps running while they finish.
 */
package com.fentaria.app.next

import android.net.Uri
import android.view.ActionMode
import com.fentaria.messageselection.MessageSelectionView
import com.jalderix.nitro.quabenex.Func_void_double_double_java
import com.jalderix.nitro.quabenex.QuabeNexOnLoad
import com.quabenex.toNitroFileStat
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/**
 * The README's start: Android launches MainActivity, then this plays the JS app against the
 * modules and prints what comes back. Run with `mvn -q test -Dtest=AppExample`.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
  @Test
  fun run() {
    val activity = launchApp().get()
    val js = activity.appContext
    println("Launched ${activity.javaClass.simpleName}; Expo modules: ${js.modules.keys}")

    println("buildType: ${js.constants("FentariaAppBuildInfo")["buildType"]}")
    println("supportsPlaintextLogs: ${js.constants("FentariaLogExport")["supportsPlaintextLogs"]}")
    val log = File(activity.filesDir, "diagnostics/2026-12-18.log")
    log.parentFile!!.mkdirs()
    log.writeText("09:00:00 app started\n09:00:02 messages synced\n")
    val source = Uri.fromFile(log).toString()
    // The target name must start with the source file's own name. The second export below changes
    // that leading part and is refused.
    val exported = js.callAsync("FentariaLogExport", "exportToDownloads", source, "2026-12-18-1766048400000.log")
    println("exported to: ${exported.awaitOnMain()}")
    // single() throws unless Downloads holds exactly one entry, so this check runs before any
    // further export.
    println("same bytes: ${activity.readDownload(activity.downloadIds().single()).contentEquals(log.readBytes())}")
    val rejected = runCatching {
      js.callAsync("FentariaLogExport", "exportToDownloads", source, "2026-12-17-1766048400000.log").awaitOnMain()
    }
    println("export with another date: ${rejected.exceptionOrNull()?.message}")

    // backgroundColor is an ARGB value passed as a double, which is how JS numbers arrive.
    val props = mapOf(
      "selectionInset" to 8.0,
      "copyLabel" to "Copy",
      "selectionColor" to "#3366FF",
      "runs" to listOf(
        mapOf("text" to "See you ", "fontWeight" to "bold"),
        mapOf("text" to "at noon", "underline" to true, "backgroundColor" to 4294967040.0),
      ),
      "actions" to listOf(mapOf("id" to "reply", "label" to "Reply"), mapOf("id" to "forward", "label" to "Forward")),
    )
    val view = activity.render("FentariaMessageSelection", props) { name, payload -> println("event: $name $payload") }
    val text = (view as MessageSelectionView).textView
    println("selected: ${text.selectionStart}..${text.selectionEnd} of \"${text.text}\"")
    // The open action mode lives in a private field of the text view, so it is read by reflection.
    val menu = ReflectionHelpers.getField<ActionMode>(text, "mode").menu
    val items = List(menu.size()) { menu.getItem(it) }
    println("menu: ${items.map { it.title }}")
    // Choosing Reply makes the callback above print onAction and then onDismiss.
    menu.performIdentifierAction(items.first { it.title == "Reply" }.itemId, 0)

    // Nothing here sets either payment to succeed, so each line prints what the bridge answers for
    // an unpaid attempt.
    println("startAlipay: ${js.callAsync("FentariaPaymentBridge", "startAlipay", "app_id=2021&biz_content=order-42&sign=x").awaitOnMain()}")
    println("startStripe: ${js.callAsync("FentariaPaymentBridge", "startStripe", "pi_42_secret_x").awaitOnMain()}")

    QuabeNexOnLoad.initializeNative()
    println("QuabeNex native library loaded")
    // it.toByte() wraps past 127, so the 6,000 bytes cycle through every byte value.
    val server = startFileServer(ByteArray(6_000) { it.toByte() })
    try {
      var progressCalls = 0
      val destination = File(activity.filesDir, "downloads/report.pdf")
      val file = download(server.url + "/report.pdf", destination, Func_void_double_double_java { done, total ->
        progressCalls++
        println("progress: $done / $total")
      })
      println("downloaded: $file after $progressCalls progress calls")
      println("stat: ${destination.toNitroFileStat()}")
      println("folder stat: ${destination.parentFile!!.toNitroFileStat()}")
      // The server answers 404 for this path, so the download throws and only its message is
      // printed.
      val missing = runCatching { download(server.url + "/missing.pdf", File(activity.filesDir, "downloads/missing.pdf")) }
      println("download of a missing path: ${missing.exceptionOrNull()?.message}")
    } finally {
      // Stopping the server in finally frees its port even when a download throws.
      server.stop(0)
    }
  }
}
