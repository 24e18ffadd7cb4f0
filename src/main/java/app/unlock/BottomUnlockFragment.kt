/*
 * Shows an in-app unlock offer and starts the purchase. In onViewCreated the fragment binds its
 * views, then observes PurchaseManager.offerings for the view's lifetime. On each emitted list it
 * takes the first subscription package and fills in the price text and the trial or buy button,
 * or, if there is none, shows a connection error with a refresh button. A completed purchase is
 * reported to the parent fragment through the callback captured in onCreate, so that capture must
 * happen before any purchase can finish.
 */
package app.unlock

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.billing.PurchaseManager
import app.databinding.FragmentBottomUnlockFullWithHptBinding
import app.period.PeriodText
import app.period.TrialDurationText
import com.lanrizo.theorytest.adi.R
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.Store

class BottomUnlockFragment : Fragment(R.layout.fragment_bottom_unlock_full_with_hpt) {

    companion object {
        @JvmStatic
        fun newInstance(combinedPrice: String): BottomUnlockFragment {
            // The price goes into the arguments Bundle rather than a field so that it survives the
            // fragment being recreated by the system.
            val args = Bundle()
            args.putString("combined_price", combinedPrice)
            val fragment = BottomUnlockFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onViewCreated; it is null before that, which is why the code touching views runs only
     * after the bind.
     */
    private var binding: FragmentBottomUnlockFullWithHptBinding? = null
    /**
     * Null when the parent fragment does not implement PurchaseDialogCallback; a successful
     * purchase then notifies no one.
     */
    private var callback: PurchaseDialogCallback? = null
    private val purchaseManager = PurchaseManager

    /**
     * Called below with either a period unit name or an ISO 8601 duration string such as P7D.
     */
    private fun formatPeriodText(periodText: String?): String = PeriodText
        .from(periodText)
        .label()

    private fun formatDurationText(durationText: String?): String = TrialDurationText
        .from(durationText)
        .label()

    private fun notifyCallbackDone() = callback?.onPurchaseCompleted()

    private fun purchasePackage(pkg: Package) {
        // requireActivity throws if the fragment is not attached when the purchase starts; a
        // cancel is silently ignored, and an error is shown as a short toast.
        purchaseManager.purchase(requireActivity(), pkg, object : PurchaseManager.PurchaseListener {
            override fun onCancel() {}
            override fun onError(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            override fun onSuccess() {
                notifyCallbackDone()
            }
        })
    }

    // Car and motorcycle builds also list case studies under the topics label
    private fun applyTopicLabels() {
        if ("adi".contains("cars") ||
                "adi".contains("moto")
        ) {
            if (TextUtils.equals(
                    "All topics",
                    binding!!.allTopicsText.text
                )
            ) {
                binding!!.allTopicsText.text = "All case studies and topics"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null instead of throwing when the parent does not implement the
        // interface.
        callback = parentFragment as? PurchaseDialogCallback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentBottomUnlockFullWithHptBinding.bind(view)

        // Must run after the bind above, because applyTopicLabels dereferences binding with !!.
        applyTopicLabels()

        fun onOfferClicked(pkg: Package) {
            purchasePackage(pkg)
        }

        fun onRefreshClicked() {
            purchaseManager.fetchOfferings()
        }

        (object : (List<Package>) -> Unit {
            override fun invoke(offeringsList: List<Package>) {
                // Only the first SUBS package counts; an empty list, or one with no subscription,
                // falls through to the error branch.
                val pkg = offeringsList.firstOrNull { it.product.type == ProductType.SUBS }
                if (pkg != null) {
                    // For Revenuecat
                    val price = pkg.product.price.formatted
                    val periodUnit = pkg.product.period?.unit?.name
                    // Empty when the product has no free-trial phase; otherwise an ISO 8601 period
                    // such as P7D.
                    var trialPeriod = pkg.product.subscriptionOptions?.freeTrial?.freePhase?.billingPeriod?.iso8601 ?: ""

                    // On the Amazon store a missing trial is treated as seven days, so those users
                    // always get the trial wording.
                    if (TextUtils.isEmpty(trialPeriod) && PurchaseManager.store == Store.AMAZON) {
                        trialPeriod = "P7D"
                    }

                    // Without a trial the template takes the price and the period label; with one
                    // it takes the trial label, the price and the period label, in that order.
                    val priceText = if (TextUtils.isEmpty(trialPeriod)) {
                        getString(R.string.unlock_price_without_trial, price, formatPeriodText(periodUnit))
                    } else {
                        getString(R.string.unlock_price, formatPeriodText(trialPeriod), price, formatPeriodText(periodUnit))
                    }
                    binding?.priceText?.text = Html.fromHtml(priceText)
                    binding?.titleText?.text = getString(R.string.full_version_hpt)
                    binding?.featureTopicsIcon?.visibility = View.VISIBLE
                    binding?.featureHptText?.visibility = View.VISIBLE
                    binding?.featureExtraText?.visibility = View.VISIBLE
                    binding?.featureHptIcon?.visibility = View.VISIBLE
                    binding?.allTopicsText?.visibility = View.VISIBLE
                    binding?.featureExtraIcon?.visibility = View.VISIBLE

                    if (TextUtils.isEmpty(trialPeriod)) {
                        binding?.actionButton?.text = getString(R.string.get_it_now)
                    } else {
                        val freePeriod = formatDurationText(trialPeriod)
                        val tryXDays = getString(R.string.get_free_trial, freePeriod)
                        binding?.actionButton?.text = tryXDays
                    }

                    binding?.actionButton?.setOnClickListener {
                        onOfferClicked(pkg)
                    }
                } else {
                    binding?.titleText?.text = getString(R.string.cannot_connect_to_playstore)
                    binding?.priceText?.text = getString(R.string.check_your_internet)
                    binding?.featureTopicsIcon?.visibility = View.GONE
                    binding?.featureHptText?.visibility = View.GONE
                    binding?.featureExtraText?.visibility = View.GONE
                    binding?.featureHptIcon?.visibility = View.GONE
                    binding?.allTopicsText?.visibility = View.GONE
                    binding?.featureExtraIcon?.visibility = View.GONE
                    binding?.actionButton?.text = getString(R.string.refresh_purchase)
                    // Only requests a new fetch; the screen changes only when offerings emits
                    // another list to this observer.
                    binding?.actionButton?.setOnClickListener {
                        onRefreshClicked()
                    }
                }
            }
        }.also { purchaseManager.offerings.observe(viewLifecycleOwner, it::invoke) })
    }
}
