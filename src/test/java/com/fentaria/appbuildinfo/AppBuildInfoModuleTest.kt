/*
 * Checks that buildType comes from the manifest meta-data and falls back to "unknown" when either
 * the key or the Android context is absent.
 */
package com.fentaria.appbuildinfo

import com.fentaria.app.next.appContext
import com.fentaria.app.next.launchApp
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppBuildInfoModuleTest {
  @Test
  fun buildTypeIsTheManifestMetaDataElseUnknown() {
    val activity = launchApp().get()
    assertEquals("debug", activity.appContext.constants("FentariaAppBuildInfo")["buildType"])

    // Removing the key from the installed package info changes the next answer without a relaunch,
    // so the module reads the meta-data on each constants call.
    shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
      .applicationInfo!!.metaData.remove("com.fentaria.app.BUILD_TYPE")
    assertEquals("unknown", activity.appContext.constants("FentariaAppBuildInfo")["buildType"])

    // With no Android context there is no meta-data to read, so the answer is "unknown" again.
    val noContext = AppContext(null, null).apply { register(AppBuildInfoModule()) }
    assertEquals("unknown", noContext.constants("FentariaAppBuildInfo")["buildType"])
  }
}
