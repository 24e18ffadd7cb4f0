/*
 * Stand-in for the RevenueCat (billing service) Amazon store configuration.
 */
package com.revenuecat.purchases.amazon

import android.content.Context
import com.revenuecat.purchases.PurchasesConfiguration

class AmazonConfiguration(context: Context, apiKey: String) : PurchasesConfiguration(context, apiKey) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = AmazonConfiguration(context, apiKey)
    }
}
