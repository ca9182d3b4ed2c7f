/*
 * Function type taking uploaded and total byte counts, returning nothing.
 */
package com.jalderix.nitro.quabenex

fun interface Func_void_double_double: (Double, Double) -> Unit {
  override fun invoke(uploadedBytes: Double, totalBytes: Double): Unit
}
