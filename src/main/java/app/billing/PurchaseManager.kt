/*
 * Wraps the RevenueCat purchases SDK in a singleton that turns customer entitlements into
 * subscription tiers and keeps local content flags in step with them. configure must run first: it
 * stores the Application, sets up the SDK and starts loading offerings, which are published
 * through offerings and retried with a growing delay on failure. Purchases, restores and logins
 * each end in updateEntitlements, which rebuilds the tier set, lets syncFeatures switch content on
 * or off through StatsManager, QuestionRepository and SubscriptionPrefs, and then publishes the
 * tiers. LiveData is written with setValue, so these paths must run on the main thread.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import data.QuestionRepository
import stats.StatsManager
import app.unlock.RewardManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseUser
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.Store
import com.revenuecat.purchases.amazon.AmazonConfiguration
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.logInWith
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.restorePurchasesWith

object PurchaseManager {

    /**
     * FREE never comes from an entitlement; updateEntitlements adds it for every user.
     */
    enum class SubscriptionTier {
        FREE, FUll, CGI, NON_CGI;
        companion object EntitlementMapper {
            /**
             * Matches exact, case-sensitive identifiers: "car" gives FUll, while "Car" or any
             * unlisted id gives null, and the caller skips it.
             */
            fun fromEntitlement(entitlement: String): SubscriptionTier? {
                return when (entitlement) {
                    "cgiVideos" -> CGI
                    "nonCGIVideos" -> NON_CGI
                    "adi", "car", "lgv", "pcv", "moto" -> FUll
                    else -> null
                }
            }
        }
    }

    private val liveOfferings = MutableLiveData<List<Package>>()
    private val liveTiers: MutableLiveData<List<SubscriptionTier>> = MutableLiveData()
    /**
     * Working set rebuilt on each entitlement update; liveTiers receives a copy made with toList.
     */
    private val activeTiers: MutableSet<SubscriptionTier> = mutableSetOf()
    @JvmField
    val tiers: LiveData<List<SubscriptionTier>> = liveTiers
    @JvmField
    val offerings: LiveData<List<Package>> = liveOfferings
    /**
     * Set by configure; while still null, offerings errors are reported with store "unknown".
     */
    var store: Store? = null
        private set
    /**
     * Assigned in configure and read by syncFeatures, so an entitlement update before configure
     * would throw.
     */
    private lateinit var context: Application
    private var analytics: FirebaseAnalytics? = null
    /**
     * Delay for the next offerings retry, in milliseconds; it grows and is never reset.
     */
    private var retryDelay: Long = 1000
    /**
     * Any message posted here reruns fetchOfferings on the main thread; the message content is
     * ignored.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        fetchOfferings()
        true
    }

    private fun parseStore(store: String): Store {
        // Case-insensitive: "Amazon" gives AMAZON, and every other string falls back to
        // PLAY_STORE.
        return if (store.lowercase() == "amazon") Store.AMAZON else Store.PLAY_STORE
    }

    private fun updateEntitlements(customerInfo: CustomerInfo) {
        System.err.println("XXX Customer info received -> ${customerInfo}")
        // Clearing first drops entitlements that expired since the last update; re-adding FREE
        // means the published list is never empty.
        activeTiers.clear()
        activeTiers.add(SubscriptionTier.FREE)
        customerInfo.entitlements.active.forEach { (entitlement, info) ->
            val tier = SubscriptionTier.EntitlementMapper.fromEntitlement(entitlement)
            if (tier != null) {
                activeTiers.add(tier)
            }
        }
        // Flags are synced before the tiers are published, so observers of tiers see preferences
        // already updated.
        syncFeatures()
        liveTiers.setValue(activeTiers.toList())
    }

    /**
     * Each block acts only when a tier and its stored flag disagree, so repeating the same tiers
     * changes nothing; for example, CGI active with the flag false enables the videos and stores
     * true, and the next call takes neither branch.
     */
    private fun syncFeatures() {
        val preferences = SubscriptionPrefs(context)
        val statsManager = StatsManager.getInstance(context)
        val questionsRepository = QuestionRepository.getInstance(context)

        if (activeTiers.contains(SubscriptionTier.CGI) && !preferences.getIsCgiEnabled()) {
            System.err.println("xxx 1")
            statsManager.enableCgiVideos()
            preferences.setIsCgiEnabled(true)
        }
        else if (preferences.getIsCgiEnabled() && !activeTiers.contains(SubscriptionTier.CGI)) {
            System.err.println("xxx 2")
            statsManager.disableCgiVideos()
            statsManager.clearCgiVideos()
            preferences.setIsCgiEnabled(false)
        }
        if(activeTiers.contains(SubscriptionTier.NON_CGI) && !preferences.getIsNonCgiEnabled()) {
            System.err.println("xxx 3")
            statsManager.enableNonCgiVideos()
            preferences.setIsNonCgiEnabled(true)
        }
        else if (preferences.getIsNonCgiEnabled() && !activeTiers.contains(SubscriptionTier.NON_CGI)) {
            System.err.println("xxx 4")
            statsManager.disableNonCgiVideos()
            preferences.setIsNonCgiEnabled(false)
        }

        // The persisted flag, not the previous tier set, decides whether full access was already
        // granted, so the state carries across restarts.
        if(activeTiers.contains(SubscriptionTier.FUll) && !preferences.isSubscribed()) {
            System.err.println("xxx 5")
            statsManager.enableFullAccess()
            questionsRepository.setFullAccess(true)
            preferences.setIsSubscribed(true)

        } else if (preferences.isSubscribed() && !activeTiers.contains(SubscriptionTier.FUll)) {
            System.err.println("xxx 6")
            // On losing FUll the repository returns to free, locked content and RewardManager is
            // told before the flag is cleared.
            questionsRepository.setFreeMode(true)
            questionsRepository.setContentLocked(true)
            questionsRepository.setContentLocked(true)
            RewardManager.onSubscriptionLost(context)

            preferences.setIsSubscribed(false)
        }
    }

    fun fetchOfferings() {
        // On success, only offerings whose identifier contains "_combined" are kept, and their
        // packages are flattened into one list.
        Purchases.sharedInstance.getOfferingsWith({ error ->
            System.err.println("XXX Offers error -> ${error.message}")
            // Doubling comes before scheduling, so the first retry waits 2000 ms, then 4000, 8000
            // and so on.
            retryDelay *= 2
            handler.sendMessageDelayed(Message(), retryDelay)
            analytics?.logEvent("offerings_error", Bundle().apply {
                putString("reason", error.message)
                putString("store", store?.name?.lowercase() ?: "unknown")
            })
        }, { offerings ->
            liveOfferings.setValue(offerings.all.filter { return@filter it.key.contains("_combined") }.values.toList().flatMap { return@flatMap it.availablePackages })
        })
    }

    /**
     * No error callback is passed, so a failed restore leaves the current tiers as they are.
     */
    fun restorePurchases() {
        Purchases.sharedInstance.restorePurchasesWith { customerInfo ->
            updateEntitlements(customerInfo)
        }
    }

    fun configure(context: Application) {
        val store = parseStore("google")
        this.analytics = FirebaseAnalytics.getInstance(context)
        this.context = context // Salva o Application Context
        this.store = store
        // Publishes an empty list so observers have a value before the first fetch returns.
        liveOfferings.setValue(listOf())
        val revenuecat = "<REVENUECAT_API_KEY>"
        // Both branches turn on debug logging and configure the shared instance; only the
        // configuration type differs.
        if (store == Store.AMAZON) {
            System.err.println("XXX: Store Amazaon")
            val config = AmazonConfiguration.Builder(context, revenuecat).build()
            Purchases.logLevel = LogLevel.DEBUG
            Purchases.configure(config)
        } else {
            System.err.println("XXX: Store Google")
            val config = PurchasesConfiguration.Builder(context, revenuecat).build()
            Purchases.logLevel = LogLevel.DEBUG
            Purchases.configure(config)
        }
        fetchOfferings()
    }

    fun purchase(activity: Activity, subPackage: Package, subCallback: PurchaseListener) {
        Purchases.sharedInstance.purchase(
            PurchaseParams.Builder(activity, subPackage).build(),
            object : PurchaseCallback {
                override fun onCompleted(storeTransaction: StoreTransaction, customerInfo: CustomerInfo) {
                    // The listener hears of success before the tiers are updated, so code in
                    // onSuccess cannot yet rely on tiers.
                    subCallback.onSuccess()
                    updateEntitlements(customerInfo)
                }

                override fun onError(error: PurchasesError, userCancelled: Boolean) {
                    // Cancellation is decided by the error code, not the userCancelled flag, and
                    // only errors other than cancellation go to analytics.
                    if (error.code != PurchasesErrorCode.PurchaseCancelledError) {
                        analytics?.logEvent("purchase_error", Bundle().apply {
                            putString("reason", error.message)
                        })
                        subCallback.onError(error.message)
                    } else {
                        subCallback.onCancel()
                    }
                }
            }
        )
    }

    fun logIn(user: FirebaseUser) {
        System.err.println("XXX: Revenue ask eat user id")
        // Ties the RevenueCat customer to the Firebase uid so entitlements follow the account; on
        // error, tiers stay unchanged.
        Purchases.sharedInstance.logInWith(user.uid, {
            System.err.println("XXX: Revenue error during eating user id")
        }) { customerInfo, created ->
            System.err.println("XXX: Revenue eat user id")

            updateEntitlements(customerInfo)
        }
    }

    /**
     * Receives the outcome of purchase, with one method called for each completion or error
     * callback.
     */
    interface PurchaseListener {
        fun onSuccess()
        fun onError(message: String)
        fun onCancel()
    }
}
