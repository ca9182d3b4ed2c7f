// Stand-in for Stripe's PaymentConfiguration (a payment service, not rebuilt here): it keeps the
// publishable key that the app initialises it with.
package com.stripe.android

import android.content.Context

class PaymentConfiguration(val publishableKey: String) {
  companion object {
    var instance: PaymentConfiguration? = null
      private set

    fun init(context: Context, publishableKey: String) {
      instance = PaymentConfiguration(publishableKey)
    }
  }
}
