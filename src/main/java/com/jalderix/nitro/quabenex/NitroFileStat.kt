/*
 * Holds a file's size, ctime and mtime as doubles plus file and directory flags.
 */
package com.jalderix.nitro.quabenex

import androidx.annotation.Keep
import kotlin.jvm.JvmStatic

/**
 * Represents the JavaScript object/struct "NitroFileStat".
 */
@Keep
public data class NitroFileStat(
  val size: Double,
  val ctime: Double,
  val mtime: Double,
  val isFile: Boolean,
  val isDirectory: Boolean
) {
  private companion object {
    /**
     * fromCpp passes its five arguments to the constructor in the same order.
     */
    @Suppress("KotlinJniMissingFunction", "unused")
    @Keep
    @JvmStatic
    private fun fromCpp(size: Double, ctime: Double, mtime: Double, isFile: Boolean, isDirectory: Boolean): NitroFileStat {
      return NitroFileStat(size, ctime, mtime, isFile, isDirectory)
    }
  }
}
