/*
 * Exposes a single constant, buildType, to JavaScript, read from the app's manifest meta-data. A
 * missing React context, a missing key and any thrown error all give "unknown", so the constant is
 * never null.
 */
package com.fentaria.appbuildinfo

import android.content.pm.PackageManager
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AppBuildInfoModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("FentariaAppBuildInfo")

    Constants {
      mapOf(
        "buildType" to runCatching {
          val context = this@AppBuildInfoModule.appContext.reactContext
            ?: return@runCatching "unknown"
          val metadata = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA,
          ).metaData
          metadata?.getString("com.fentaria.app.BUILD_TYPE") ?: "unknown"
        }.getOrDefault("unknown"),
      )
    }
  }
}
