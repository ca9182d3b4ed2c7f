/*
 * Downloads a URL with an HTTP GET through a per-call Ktor client on the OkHttp engine, streams
 * the body into a file and returns a NitroFile describing it. Parent directories are created
 * first. Progress goes to the main dispatcher. A non-success status throws before the body is
 * read.
 */
package com.quabenex

import android.util.Log
import com.jalderix.nitro.quabenex.NitroFile
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.onDownload
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.copyAndClose
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileDownloader {
  suspend fun downloadFile(
    serverUrl: String,
    destinationPath: String,
    onProgress: ((downloaded: Double, total: Double) -> Unit)?,
  ): NitroFile {
    var contentType = ""
    val destinationFile = File(destinationPath)
    destinationFile.parentFile?.mkdirs()

    HttpClient(OkHttp).use { client ->
      val req: HttpRequestBuilder = HttpRequestBuilder().apply {
        url(serverUrl)
        method = HttpMethod.Get
        onDownload { bytesSentTotal, contentLength ->
          if (bytesSentTotal > 0L && contentLength != null) {
            if (onProgress != null) {
              // Progress callbacks are delivered on the main thread
              withContext(Dispatchers.Main) {
                onProgress.invoke(bytesSentTotal.toDouble(), contentLength.toDouble())
              }
            }
          }
        }
      }
      HttpStatement(req, client).execute { res ->
        Log.d("TAG", "${res.status.isSuccess()} ${res.status.value} $serverUrl")
        if (!res.status.isSuccess()) {
          throw RuntimeException(
            "HTTP ${res.status.value}: Failed to download file"
          )
        }
        // Falls back to a generic binary type when the server omits the header.
        contentType = res.headers["Content-Type"] ?: "application/octet-stream"

        // Streams the body to disk without holding it all in memory; copyAndClose closes the file
        // channel when done.
        res.body<ByteReadChannel>().copyAndClose(destinationFile.writeChannel())
      }
    }

    return NitroFile(
      name = destinationFile.name,
      mimeType = contentType,
      path = destinationFile.absolutePath
    )
  }
}
