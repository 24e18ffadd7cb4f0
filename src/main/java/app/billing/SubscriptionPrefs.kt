/*
 * Stores three boolean entitlement flags in the private "app_settings" shared preferences file,
 * each reading false until first written. An instance keeps no state beyond a lazily opened
 * handle, so separate instances, such as the one PurchaseManager creates on each sync, see the
 * same values.
 */
package app.billing

import android.content.Context
import android.content.SharedPreferences

class SubscriptionPrefs(val context: Context) {

    /**
     * Opened on first access; the unsynchronized lazy assumes each instance is used from one
     * thread.
     */
    private val preferences: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        context.getSharedPreferences(
            "app_settings",
            Context.MODE_PRIVATE,
        )
    }

    fun getIsCgiEnabled(): Boolean =
        preferences.getBoolean(KEY_CGI_ENABLED, false)

    fun getIsNonCgiEnabled(): Boolean =
        preferences.getBoolean(KEY_NON_CGI_ENABLED, false)

    fun isSubscribed(): Boolean =
        preferences.getBoolean(KEY_HAS_SUBSCRIPTION, false)


    /**
     * apply updates memory at once and writes to disk in the background, so a following read
     * already sees the new value.
     */
    fun setIsCgiEnabled(enabled: Boolean) {
        preferences.edit()
            .putBoolean(KEY_CGI_ENABLED, enabled)
            .apply()
    }

    fun setIsNonCgiEnabled(enabled: Boolean) {
        preferences.edit()
            .putBoolean(KEY_NON_CGI_ENABLED, enabled)
            .apply()
    }

    // Salva quando o usuário assinou ou não
    fun setIsSubscribed(hasSubscription: Boolean) {
        preferences.edit()
            .putBoolean(KEY_HAS_SUBSCRIPTION, hasSubscription)
            .apply()
    }

    companion object {
        private const val KEY_CGI_ENABLED = "KEY_CGI_ENABLED"
        private const val KEY_NON_CGI_ENABLED = "KEY_NON_CGI_ENABLED"
        private const val KEY_HAS_SUBSCRIPTION = "KEY_HAS_SUBSCRIPTION"
    }
}
