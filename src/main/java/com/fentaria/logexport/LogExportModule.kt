/*
 * Copies one daily diagnostic log from the app's private files into the shared Downloads
 * collection and returns its relative path. The async exportToDownloads call runs on the IO
 * dispatcher and checks the source URI, location, names and size. It then creates a pending
 * MediaStore entry, streams the file into it and publishes it by clearing the pending flag.
 */
package com.fentaria.logexport

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogExportModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("FentariaLogExport")
    Constant("supportsPlaintextLogs") { true }

    AsyncFunction("exportToDownloads") Coroutine { sourceUri: String, targetFileName: String ->
      withContext(Dispatchers.IO) {
        // MediaStore.Downloads and RELATIVE_PATH exist only from API 29 (Q) onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          throw CodedException("Android 10 or later is required for log export.")
        }
        val context = this@LogExportModule.appContext.reactContext
        if (context == null) {
          throw CodedException("App context is unavailable.")
        }

        val source = Uri.parse(sourceUri)
        // Only file URIs with an empty authority are accepted, as in the three-slash form; any
        // other scheme or a host part is rejected.
        if (source.scheme != "file" || !source.authority.isNullOrEmpty()) {
          throw CodedException("Invalid diagnostic source URI.")
        }
        val sourcePath = source.path
          ?: throw CodedException("Missing diagnostic source path.")
        // Only daily logs directly inside the app's diagnostics directory may be exported.
        val sourceFile = File(sourcePath).canonicalFile
        // Both paths are canonicalized so that ".." segments or symbolic links in the source
        // cannot pass the parent check from another directory.
        val diagnosticsDirectory = File(context.filesDir, "diagnostics").canonicalFile
        val sourceNamePattern = Regex("\\d{4}-\\d{2}-\\d{2}\\.log")
        val targetNamePattern = Regex("\\d{4}-\\d{2}-\\d{2}-\\d{13}\\.log")
        // The source's first ten characters, its date part, plus a dash must begin the target
        // name, so a log cannot be exported under another day's name.
        if (
          sourceFile.parentFile != diagnosticsDirectory ||
          !sourceNamePattern.matches(sourceFile.name) ||
          !sourceFile.isFile ||
          !targetNamePattern.matches(targetFileName) ||
          !targetFileName.startsWith(sourceFile.name.substring(0, 10) + "-")
        ) {
          throw CodedException("Invalid diagnostic log file.")
        }
        val sourceSize = sourceFile.length()
        // Empty files and files over 100,000,000 bytes are refused; the size is kept to verify the
        // copy length afterwards.
        if (sourceSize <= 0 || sourceSize > 100_000_000L) {
          throw CodedException("Invalid diagnostic log size.")
        }

        val resolver = context.contentResolver
        val relativePath = Environment.DIRECTORY_DOWNLOADS + "/Fentaria/logs/"
        val values = ContentValues().apply {
          put(MediaStore.Downloads.DISPLAY_NAME, targetFileName)
          put(MediaStore.Downloads.MIME_TYPE, "text/plain")
          put(MediaStore.Downloads.RELATIVE_PATH, relativePath)
          // A pending entry stays hidden from other apps until IS_PENDING is set back to 0 below.
          put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val targetUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
          ?: throw CodedException("Unable to create a download file.")
        try {
          val copied = FileInputStream(sourceFile).use { input ->
            (resolver.openOutputStream(targetUri, "w")
              ?: throw CodedException("Unable to open the download file.")
            ).use { output ->
              input.copyTo(output, bufferSize = 65536)
            }
          }
          // copyTo returns the number of bytes written, so a file that changed size during the
          // copy counts as a failure.
          if (copied != sourceSize) {
            throw CodedException("Incomplete diagnostic log copy.")
          }
          val finishValues = ContentValues().apply {
            put(MediaStore.Downloads.IS_PENDING, 0)
          }
          if (resolver.update(targetUri, finishValues, null, null) != 1) {
            throw CodedException("Unable to publish the download file.")
          }
          // Example result: "Download/Fentaria/logs/" followed by the target name.
          relativePath + targetFileName
        } catch (error: Throwable) {
          // If anything fails after the entry is inserted, the entry is deleted so no half-written
          // download is left. Errors from the delete are swallowed, so the original error still
          // reaches JavaScript.
          runCatching { resolver.delete(targetUri, null, null) }
          throw error
        }
      }
    }
  }
}
