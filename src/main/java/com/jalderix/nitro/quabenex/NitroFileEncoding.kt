package com.jalderix.nitro.quabenex

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents an enum value from the JavaScript enum (in TypeScript) "NitroFileEncoding".
 */
@Keep
@DoNotStrip
@Suppress("KotlinJniMissingFunction")
enum class NitroFileEncoding(val value: Int) {
  /**
   * value crosses to native code and must match the TypeScript enum's numbering.
   */
  UTF8(0),
  ASCII(1),
  BASE64(2);
}
