/*
 * Expo module that starts an Alipay or Stripe payment and resolves to "completed", "pending" or
 * "failed". startAlipay calls payV2 with the signed order and maps its resultStatus. startStripe
 * reads the publishable key from manifest metadata and initialises Stripe. It then posts a
 * PaymentSheetPresenter to the UI thread and suspends on a CompletableDeferred until the result
 * callback or a presentation error settles it.
 */
package com.fentaria.paymentbridge

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import com.alipay.sdk.app.PayTask
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.CompletableDeferred

class PaymentBridgeModule : Module() {
    /**
     * Set by PaymentSheetPresenter; each startStripe call replaces it with a new sheet.
     */
    internal var paymentSheet: PaymentSheet? = null

    override fun definition() = ModuleDefinition {
        Name("FentariaPaymentBridge")

        AsyncFunction("startAlipay") { signedOrder: String ->
            val activity = currentActivity()
            val result = PayTask(activity).payV2(signedOrder, true)
            // "9000" maps to completed and "8000" to pending; any other value, including a missing
            // key, maps to failed.
            when (result["resultStatus"]) {
                "9000" -> "completed"
                "8000" -> "pending"
                else -> "failed"
            }
        }

        AsyncFunction("startStripe") Coroutine { clientSecret: String ->
            val activity = currentActivity()
            // An Activity that is not a ComponentActivity raises the same error as having no
            // Activity at all.
            val componentActivity = activity as? ComponentActivity
                ?: throw PaymentBridgeActivityException()
            val publishableKey = metadataValue(activity, "FENTARIA_STRIPE_PUBLISHABLE_KEY")
            if (publishableKey.isBlank()) {
                throw PaymentBridgeConfigurationException()
            }

            PaymentConfiguration.init(activity.applicationContext, publishableKey)
            val result = CompletableDeferred<String>()

            // The sheet is built and presented on the UI thread; this coroutine only waits.
            activity.runOnUiThread(
                PaymentSheetPresenter(
                    module = this@PaymentBridgeModule,
                    componentActivity = componentActivity,
                    clientSecret = clientSecret,
                    result = result,
                ),
            )

            result.await()
        }
    }

    private fun currentActivity(): Activity {
        return appContext.currentActivity ?: throw PaymentBridgeActivityException()
    }

    private fun metadataValue(activity: Activity, key: String): String {
        val appInfo = activity.packageManager.getApplicationInfo(
            activity.packageName,
            PackageManager.GET_META_DATA,
        )
        // Yields an empty string when metadata or the key is absent, and trimming makes a
        // whitespace-only value fail the blank check.
        return appInfo.metaData?.getString(key)?.trim().orEmpty()
    }
}
