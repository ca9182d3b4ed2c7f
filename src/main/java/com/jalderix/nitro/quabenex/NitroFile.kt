/*
 * Holds a file's name, MIME type and path.
 */
package com.jalderix.nitro.quabenex

import androidx.annotation.Keep
import kotlin.jvm.JvmStatic

/**
 * Represents the JavaScript object/struct "NitroFile".
 */
@Keep
public data class NitroFile(
  val name: String,
  val mimeType: String,
  val path: String
) {
  private companion object {
    @Suppress("KotlinJniMissingFunction", "unused")
    @Keep
    @JvmStatic
    private fun fromCpp(name: String, mimeType: String, path: String): NitroFile {
      return NitroFile(name, mimeType, path)
    }
  }
}
