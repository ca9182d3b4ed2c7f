/*
 * Runnable that runs on the UI thread to build a PaymentSheet with the result callback, store it
 * on the module, and present it for the client secret with a fixed merchant display name. A throw
 * during construction or presentation completes the deferred exceptionally, so the awaiting call
 * fails rather than hanging; success arrives later through PaymentResultCallback.
 */
package com.fentaria.paymentbridge

import androidx.activity.ComponentActivity
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.CompletableDeferred

internal class PaymentSheetPresenter(
    private val module: PaymentBridgeModule,
    private val componentActivity: ComponentActivity,
    private val clientSecret: String,
    private val result: CompletableDeferred<String>,
) : Runnable {
    override fun run() {
        runCatching {
            module.paymentSheet = PaymentSheet(
                componentActivity,
                PaymentResultCallback(result),
            )
            module.paymentSheet?.presentWithPaymentIntent(
                clientSecret,
                PaymentSheet.Configuration.Builder("Fentaria").build(),
            )
        }.onFailure { error ->
            result.completeExceptionally(error)
        }
    }
}
