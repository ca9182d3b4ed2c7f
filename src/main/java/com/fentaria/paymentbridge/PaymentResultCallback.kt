/*
 * Settles the deferred that startStripe awaits, turning a PaymentSheet result into its string.
 * Completed becomes "completed", while Canceled and Failed both become "failed", so the caller
 * cannot tell a user cancel from an error.
 */
package com.fentaria.paymentbridge

import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import kotlinx.coroutines.CompletableDeferred

internal class PaymentResultCallback(
    private val result: CompletableDeferred<String>,
) : PaymentSheetResultCallback {
    override fun onPaymentSheetResult(paymentResult: PaymentSheetResult) {
        result.complete(
            when (paymentResult) {
                is PaymentSheetResult.Completed -> "completed"
                is PaymentSheetResult.Canceled,
                is PaymentSheetResult.Failed,
                -> "failed"
            },
        )
    }
}
