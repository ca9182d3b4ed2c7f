/*
 * Wraps a Kotlin lambda as the callback interface, passing both byte counts straight through.
 */
package com.jalderix.nitro.quabenex

internal class Func_void_double_double_java(private val function: ((uploadedBytes: Double, totalBytes: Double) -> Unit)): Func_void_double_double {
  override fun invoke(uploadedBytes: Double, totalBytes: Double): Unit {
    return this.function(uploadedBytes, totalBytes)
  }
}
