/*
 * Coded Expo error raised when the Stripe publishable key metadata is blank.
 */
package com.fentaria.paymentbridge

import expo.modules.kotlin.exception.CodedException

internal class PaymentBridgeConfigurationException :
    CodedException("Payment SDK configuration is missing.")
