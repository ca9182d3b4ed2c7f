// Stand-in for Stripe's PaymentSheet (a payment service, not rebuilt here): presenting answers
// unpaid (Canceled) through the callback; only a test's own call may set another result.
package com.stripe.android.paymentsheet

import androidx.activity.ComponentActivity
import com.stripe.android.PaymentConfiguration

class PaymentSheet(activity: ComponentActivity, private val callback: PaymentSheetResultCallback) {
  fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration?) {
    checkNotNull(PaymentConfiguration.instance) { "PaymentConfiguration was not initialized" }
    require(paymentIntentClientSecret.isNotBlank()) { "The PaymentIntent client secret cannot be blank" }
    callback.onPaymentSheetResult(resultForTest)
  }

  class Configuration(val merchantDisplayName: String) {
    class Builder(private val merchantDisplayName: String) {
      fun build() = Configuration(merchantDisplayName)
    }
  }

  companion object {
    /** For tests only: what the next presentations answer. */
    var resultForTest: PaymentSheetResult = PaymentSheetResult.Canceled
  }
}

sealed class PaymentSheetResult {
  object Completed : PaymentSheetResult()

  object Canceled : PaymentSheetResult()

  class Failed(val error: Throwable) : PaymentSheetResult()
}

fun interface PaymentSheetResultCallback {
  fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}
