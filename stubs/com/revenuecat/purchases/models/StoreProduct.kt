/*
 * Stand-in for the RevenueCat (billing service) product models: only the properties read here.
 */
package com.revenuecat.purchases.models

import com.revenuecat.purchases.ProductType

class Price(val formatted: String)

class Period(val unit: Unit, val iso8601: String) {
    enum class Unit { DAY, WEEK, MONTH, YEAR, UNKNOWN }
}

class PricingPhase(val billingPeriod: Period)

class SubscriptionOption(val freePhase: PricingPhase?)

class SubscriptionOptions(val freeTrial: SubscriptionOption?)

class StoreProduct(
    val id: String,
    val type: ProductType,
    val price: Price,
    val period: Period?,
    val subscriptionOptions: SubscriptionOptions?,
)

class StoreTransaction(val productId: String)
