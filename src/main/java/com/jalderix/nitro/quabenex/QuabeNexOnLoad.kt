/*
 * Loads the QuabeNex native library; a flag makes calls after a success return immediately.
 */
package com.jalderix.nitro.quabenex

import android.util.Log

class QuabeNexOnLoad {
  companion object {
    private const val TAG = "QuabeNexOnLoad"
    private var didLoad = false

    /**
     * Initializes the native (C++) part of QuabeNex.
     */
    @JvmStatic
    fun initializeNative() {
      if (didLoad) {
        // Already initialized, return.
        return
      }
      try {
        Log.i(TAG, "Loading QuabeNex C++ library...")
        System.loadLibrary("QuabeNex")
        Log.i(TAG, "Successfully loaded QuabeNex C++ library!")
        // Set only after loadLibrary succeeds, so a failed load leaves it false and a later call
        // retries.
        didLoad = true
      } catch (e: Error) {
        Log.e(TAG, "Failed to load QuabeNex C++ library! Is it properly installed and linked? " +
            "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)", e)
        // Rethrown so callers see the failure.
        throw e
      }
    }
  }
}
