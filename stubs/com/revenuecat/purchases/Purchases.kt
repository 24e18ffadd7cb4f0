/*
 * Stand-in for the RevenueCat SDK (a billing service whose Play-billing dependency can't be had
 * here). It answers unpaid: no offerings, no active entitlements, and purchases fail. Only a
 * test's own call may set other answers on the shared instance.
 */
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction

enum class Store { PLAY_STORE, AMAZON }

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

enum class ProductType { SUBS, INAPP }

enum class PurchasesErrorCode { PurchaseCancelledError, StoreProblemError, NetworkError }

class PurchasesError(val code: PurchasesErrorCode, val message: String)

open class PurchasesConfiguration(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(context, apiKey)
    }
}

class Package(val product: StoreProduct)

class Offering(val availablePackages: List<Package>)

class Offerings(val all: Map<String, Offering>)

class EntitlementInfo

class EntitlementInfos(val active: Map<String, EntitlementInfo>)

class CustomerInfo(val entitlements: EntitlementInfos)

class PurchaseParams(val activity: Activity, val storePackage: Package) {
    class Builder(private val activity: Activity, private val storePackage: Package) {
        fun build() = PurchaseParams(activity, storePackage)
    }
}

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    /** The offerings the store answers with, or the error it answers with instead. */
    var offerings = Offerings(emptyMap())
    var offeringsError: PurchasesError? = null

    /** What restoring and logging in report. */
    var customerInfo = CustomerInfo(EntitlementInfos(emptyMap()))

    /** A purchase completes with this customer info when one is set, else it fails with purchaseError. */
    var purchaseCustomerInfo: CustomerInfo? = null
    var purchaseError = PurchasesError(PurchasesErrorCode.StoreProblemError, "Purchases are not available on this device")

    var appUserID: String? = null
        private set

    /**
     * Calls back at once and ignores params.activity, while RevenueCat opens the store's purchase
     * flow on that activity and answers later.
     */
    fun purchase(params: PurchaseParams, callback: PurchaseCallback) {
        val paid = purchaseCustomerInfo
        if (paid == null) {
            callback.onError(purchaseError, purchaseError.code == PurchasesErrorCode.PurchaseCancelledError)
        } else {
            customerInfo = paid
            callback.onCompleted(StoreTransaction(params.storePackage.product.id), paid)
        }
    }

    internal fun logIn(id: String): Boolean {
        // True whenever the id differs from the previous login, while RevenueCat reports whether
        // its backend created a new customer.
        val created = appUserID != id
        appUserID = id
        return created
    }

    companion object {
        @JvmStatic
        var logLevel = LogLevel.INFO

        private var instance: Purchases? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases.configure was not called")

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases = Purchases(configuration).also { instance = it }
    }
}

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (Offerings) -> Unit) {
    val error = offeringsError
    if (error != null) onError(error) else onSuccess(offerings)
}

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) {
    // Never calls onError and reports customerInfo as it was set, while RevenueCat asks the store
    // and may fail.
    onSuccess(customerInfo)
}

fun Purchases.logInWith(appUserID: String, onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo, Boolean) -> Unit) {
    onSuccess(customerInfo, logIn(appUserID))
}
