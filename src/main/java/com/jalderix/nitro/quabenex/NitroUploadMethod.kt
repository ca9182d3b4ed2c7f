package com.jalderix.nitro.quabenex

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents an enum value from the JavaScript enum (in TypeScript) "NitroUploadMethod".
 */
@Keep
@DoNotStrip
@Suppress("KotlinJniMissingFunction")
enum class NitroUploadMethod(val value: Int) {
  /**
   * value crosses to native code and must match the TypeScript enum's numbering.
   */
  POST(0),
  PUT(1),
  PATCH(2);
}
