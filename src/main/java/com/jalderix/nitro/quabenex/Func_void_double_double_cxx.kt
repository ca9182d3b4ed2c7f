/*
 * Implements the progress callback by forwarding each call to a native function bound to the
 * object held in mHybridData.
 */
package com.jalderix.nitro.quabenex

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * C++ version of Func_void_double_double.
 */
@Keep
@DoNotStrip
internal class Func_void_double_double_cxx private constructor(private val mHybridData: HybridData): Func_void_double_double {
  override fun invoke(uploadedBytes: Double, totalBytes: Double): Unit {
    return this.invoke_cxx(uploadedBytes, totalBytes)
  }
  /**
   * FastNative lowers the JNI call overhead of each invocation.
   */
  @FastNative
  private external fun invoke_cxx(uploadedBytes: Double, totalBytes: Double): Unit
}
