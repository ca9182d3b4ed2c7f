package com.fentaria.app.next

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.ReactActivity
import com.quabenex.FileDownloader
import com.sun.net.httpserver.HttpServer
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.kotlin.AppContext
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Launches the manifest's launcher activity as Android does: created, started and resumed. */
fun launchApp(): ActivityController<out Activity> {
  val context = RuntimeEnvironment.getApplication()
  val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
  val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
  return Robolectric.buildActivity(activityClass, intent).setup()
}

/** The Expo AppContext through which the JS app reaches the modules. */
val Activity.appContext: AppContext
  get() = ((this as ReactActivity).reactActivityDelegate as ReactActivityDelegateWrapper).appContext

/** React Native's root view, which the JS app renders into. */
val Activity.rootView: ViewGroup
  get() = (this as ReactActivity).reactActivityDelegate.rootView

/** Mounts a module's view in the root view with its props, as the JS app renders it, and lays it out. */
fun Activity.render(moduleName: String, props: Map<String, Any?>, onEvent: (String, Map<String, Any?>) -> Unit): View {
  val view = appContext.createView(moduleName, onEvent)
  props.forEach { (name, value) -> appContext.setProp(view, name, value) }
  rootView.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200))
  shadowOf(Looper.getMainLooper()).idle()
  return view
}

/** The ids of the entries in the shared Downloads. */
fun Context.downloadIds(): List<Long> = contentResolver.query(
  MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Downloads._ID), null, null, null,
)!!.use { cursor -> List(cursor.count) { cursor.moveToNext(); cursor.getLong(0) } }

/** The bytes of a Downloads entry, read through its content URI. */
fun Context.readDownload(id: Long): ByteArray =
  contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id))!!
    .use { it.readBytes() }

/** Awaits a JS call while the main looper runs, as the app's UI thread would. */
fun <T> Deferred<T>.awaitOnMain(): T {
  while (!isCompleted) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(1)
  }
  return runBlocking { await() }
}

/** Downloads as the Nitro runtime calls FileDownloader: off the main thread, awaited while it runs. */
fun download(url: String, destination: File, onProgress: ((Double, Double) -> Unit)? = null) =
  CoroutineScope(Dispatchers.IO).async { FileDownloader().downloadFile(url, destination.path, onProgress) }.awaitOnMain()

/**
 * A small HTTP server on 127.0.0.1 for downloads: /report.pdf answers [body] as a PDF, /raw answers
 * it without a Content-Type, any other path is 404.
 */
fun startFileServer(body: ByteArray): HttpServer =
  HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      val path = exchange.requestURI.path
      if (path == "/report.pdf") exchange.responseHeaders.add("Content-Type", "application/pdf")
      if (path == "/report.pdf" || path == "/raw") {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
      } else {
        exchange.sendResponseHeaders(404, -1)
        exchange.close()
      }
    }
    start()
  }

val HttpServer.url get() = "http://127.0.0.1:${address.port}"
