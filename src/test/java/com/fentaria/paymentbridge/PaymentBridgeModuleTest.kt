/*
 * Drives startAlipay and startStripe through the app's AppContext and checks which answer each
 * payment outcome maps to. It also checks the exceptions thrown for a blank client secret, a blank
 * publishable key, an unusable activity and a destroyed one. Payment outcomes are set through
 * static test hooks, so they are reset after every test.
 */
package com.fentaria.paymentbridge

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.fentaria.app.next.appContext
import com.fentaria.app.next.awaitOnMain
import com.fentaria.app.next.launchApp
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.CodedException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentBridgeModuleTest {
  /**
   * The controller is kept, rather than just the activity, so the last test can pause, stop and
   * destroy it.
   */
  private val app = launchApp()

  private fun AppContext.pay(function: String, argument: String) =
    callAsync("FentariaPaymentBridge", function, argument).awaitOnMain()

  /**
   * The hooks are static and outlive a test, so each is put back to an unpaid result: status
   * "6001" and a cancelled sheet.
   */
  @After
  fun unpaid() {
    PayTask.setResultStatusForTest("6001")
    PaymentSheet.resultForTest = PaymentSheetResult.Canceled
  }

  @Test
  fun alipayAnswersFromTheStatus() {
    val js = app.get().appContext
    // The reset status "6001" answers "failed".
    assertEquals("failed", js.pay("startAlipay", "app_id=2021&biz_content=order-1&sign=abc"))
    // A null status leaves the result map without a resultStatus key, and that also answers
    // "failed".
    for ((status, answer) in listOf("9000" to "completed", "8000" to "pending", "4000" to "failed", null to "failed")) {
      PayTask.setResultStatusForTest(status)
      assertEquals(answer, js.pay("startAlipay", "order"))
    }
  }

  @Test
  fun stripePresentsTheLatestSheetWithTheManifestKey() {
    val js = app.get().appContext
    assertEquals("failed", js.pay("startStripe", "pi_1_secret_2"))
    // After a Stripe call, the payment configuration holds the key from the manifest.
    assertEquals("pk_test_local", PaymentConfiguration.instance!!.publishableKey)
    val module = js.modules["FentariaPaymentBridge"] as PaymentBridgeModule
    val firstSheet = module.paymentSheet
    PaymentSheet.resultForTest = PaymentSheetResult.Completed
    assertEquals("completed", js.pay("startStripe", "pi_1_secret_2"))
    // Each startStripe call builds a new sheet rather than reusing the first one.
    assertNotSame(firstSheet, module.paymentSheet)
    PaymentSheet.resultForTest = PaymentSheetResult.Failed(IllegalStateException("declined"))
    assertEquals("failed", js.pay("startStripe", "pi_1_secret_2"))
  }

  @Test
  fun rejectsWithoutAUsableActivityOrKeyAndWhenPresentingThrows() {
    val activity = app.get()
    val js = activity.appContext
    // A blank client secret is refused before anything is presented.
    assertThrows(CodedException::class.java) { js.pay("startStripe", " ") }

    // The key is read from the installed package info on each call, so a blank value here makes
    // the next call fail.
    shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
      .applicationInfo!!.metaData.putString("FENTARIA_STRIPE_PUBLISHABLE_KEY", " ")
    assertThrows(PaymentBridgeConfigurationException::class.java) { js.pay("startStripe", "pi_1_secret_2") }

    // A plain Activity is not a usable host for the sheet, so the call is refused with the
    // activity exception.
    val plainActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val withPlainActivity = AppContext(activity.application, plainActivity).apply { register(PaymentBridgeModule()) }
    assertThrows(PaymentBridgeActivityException::class.java) { withPlainActivity.pay("startStripe", "pi_1_secret_2") }

    // Once the activity is destroyed, both functions refuse for want of an activity.
    app.pause().stop().destroy()
    assertThrows(PaymentBridgeActivityException::class.java) { js.pay("startAlipay", "order") }
    assertThrows(PaymentBridgeActivityException::class.java) { js.pay("startStripe", "pi_1_secret_2") }
  }
}
