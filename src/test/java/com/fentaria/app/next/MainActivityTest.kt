/*
 * Checks how the launched main activity wires together the splash screen, the Expo delegate
 * wrapper and React Native. It also checks how back presses behave on either side of Android R.
 * The back test changes Build.VERSION.SDK_INT, which is a static field, so the value read when the
 * test class is constructed is put back after each test.
 */
package com.fentaria.app.next

import android.os.Build
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * This is read before any test changes it, so it holds the runner's own SDK level.
   */
  private val sdk = Build.VERSION.SDK_INT

  @After
  fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

  @Test
  fun launchRegistersSplashAndLoadsModulesAroundTheMainComponent() {
    val activity = launchApp().get() as MainActivity
    assertSame(activity, SplashScreenManager.registeredActivity)
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertTrue(wrapper.isNewArchitectureEnabled)
    val delegate = wrapper.delegate as DefaultReactActivityDelegate
    assertEquals("main", delegate.mainComponentName)
    assertTrue(delegate.isFabricEnabled)
    // The delegate's root view must be the first child of the activity's content view.
    assertSame(wrapper.rootView, activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0))
    // The comparison is between lists, so the modules must also be registered in this order.
    assertEquals(
      listOf("FentariaAppBuildInfo", "FentariaLogExport", "FentariaMessageSelection", "FentariaPaymentBridge"),
      wrapper.appContext.modules.keys.toList(),
    )
    assertSame(activity, wrapper.appContext.currentActivity)
    assertSame(activity.application, wrapper.appContext.reactContext)
  }

  @Test
  fun backUpToAndroidRMovesTheRootTaskToBackElseFinishes() {
    // On R, a back press on the root task moves the task to the back and keeps the activity
    // running. A task that is not root finishes instead.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    val root = launchApp().get()
    root.onBackPressed()
    assertTrue(shadowOf(root).isTaskMovedToBack)
    assertFalse(root.isFinishing)

    val notRoot = launchApp().get()
    shadowOf(notRoot).setIsTaskRoot(false)
    notRoot.onBackPressed()
    assertFalse(shadowOf(notRoot).isTaskMovedToBack)
    assertTrue(notRoot.isFinishing)

    // From S on, even the root task finishes on back.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S)
    val later = launchApp().get()
    later.onBackPressed()
    assertFalse(shadowOf(later).isTaskMovedToBack)
    assertTrue(later.isFinishing)
  }
}
