/*
 * Coded Expo error raised when payment cannot get a usable Activity.
 */
package com.fentaria.paymentbridge

import expo.modules.kotlin.exception.CodedException

internal class PaymentBridgeActivityException :
    CodedException("A foreground Activity is required for mobile payment.")
