/*
 * Carries an upload URL plus a method and field that may each be null.
 */
package com.jalderix.nitro.quabenex

import androidx.annotation.Keep
import kotlin.jvm.JvmStatic

/**
 * Represents the JavaScript object/struct "NitroUploadOptions".
 */
@Keep
public data class NitroUploadOptions(
  val url: String,
  val method: NitroUploadMethod?,
  val field: String?
) {
  private companion object {
    /**
     * fromCpp forwards its arguments unchanged, so nulls reach the constructor as nulls.
     */
    @Suppress("KotlinJniMissingFunction", "unused")
    @Keep
    @JvmStatic
    private fun fromCpp(url: String, method: NitroUploadMethod?, field: String?): NitroUploadOptions {
      return NitroUploadOptions(url, method, field)
    }
  }
}
