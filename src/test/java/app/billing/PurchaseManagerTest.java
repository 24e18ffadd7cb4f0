/*
 * Robolectric tests for PurchaseManager against a Purchases shared instance whose offerings,
 * errors and customer info the tests set directly. Helpers build a monthly package with an
 * optional free-trial period and publish it under adi_combined next to an hpt_only offering. Other
 * helpers make customer info with chosen active entitlements. The tests open the unlock sheet from
 * MainActivity's navigation menu and check its texts, the published offerings and tiers, the
 * stored subscription flags, and the practice list's locks after purchases and restores.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.practice.GroupAdapter;
import com.lanrizo.theorytest.startscreen.MainActivity;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.ProductType;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.Store;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.PricingPhase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.SubscriptionOption;
import com.revenuecat.purchases.models.SubscriptionOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import data.QuestionRepository;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by sheet(), so a test can reach the activity behind the open sheet.
     */
    private MainActivity activity;

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static Package monthly(String trial) {
        // A null trial gives a product without subscription options; otherwise there is one
        // pricing phase whose period string gives the trial length.
        SubscriptionOptions options = trial == null ? null
                : new SubscriptionOptions(new SubscriptionOption(new PricingPhase(new Period(Period.Unit.DAY, trial))));
        // Always a monthly subscription priced £4.99, which is the price the sheet's text shows.
        return new Package(new StoreProduct("adi_monthly", ProductType.SUBS, new Price("£4.99"),
                new Period(Period.Unit.MONTH, "P1M"), options));
    }

    private static void offer(Package... packages) {
        Map<String, Offering> all = new HashMap<>();
        all.put("adi_combined", new Offering(Arrays.asList(packages)));
        // The hpt_only offering is always present, so a test can show that only adi_combined
        // packages get published.
        all.put("hpt_only", new Offering(Collections.singletonList(monthly(null))));
        Purchases.getSharedInstance().setOfferings(new Offerings(all));
    }

    private static CustomerInfo entitled(String... entitlements) {
        Map<String, EntitlementInfo> active = new HashMap<>();
        for (String entitlement : entitlements) {
            // Each name becomes an active entitlement with default info, keyed by that name.
            active.put(entitlement, new EntitlementInfo());
        }
        return new CustomerInfo(new EntitlementInfos(active));
    }

    private View sheet() {
        // A new MainActivity on every call, so each sheet opens on a fresh activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing the unlock menu item shows the sheet as a dialog fragment tagged unlock; idling
        // lets the transaction run before the lookup.
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.unlock_item, 0);
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unlock")).getView();
    }

    private static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private static void sync(CustomerInfo customerInfo) {
        Purchases.getSharedInstance().setCustomerInfo(customerInfo);
        // Restoring purchases makes PurchaseManager read the customer info just set.
        PurchaseManager.INSTANCE.restorePurchases();
    }

    @Test
    public void appStartConfiguresTheStoreAndPublishesAnEmptyOfferList() {
        // App start alone configures the shared Purchases instance with the application context
        // and the Play Store.
        assertEquals(Store.PLAY_STORE, PurchaseManager.INSTANCE.getStore());
        assertEquals(Collections.emptyList(), PurchaseManager.offerings.getValue());
        assertEquals(context, Purchases.getSharedInstance().getConfiguration().getContext());
    }

    @Test
    public void onlyCombinedOfferingsAreOfferedAndErrorsAreRetriedLater() {
        Package combined = monthly(null);
        offer(combined);
        PurchaseManager.INSTANCE.fetchOfferings();
        // Only the combined package appears, not the hpt_only one.
        assertEquals(Collections.singletonList(combined), PurchaseManager.offerings.getValue());

        Purchases.getSharedInstance().setOfferingsError(new PurchasesError(PurchasesErrorCode.NetworkError, "offline"));
        PurchaseManager.INSTANCE.fetchOfferings();
        // The failure is logged as an offerings_error analytics event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("event offerings_error"));
        Purchases.getSharedInstance().setOfferingsError(null);
        offer();
        // After one second the retry has not run yet, so the old list stays; within 60 seconds the
        // retry fetches the now empty offering.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(combined), PurchaseManager.offerings.getValue());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), PurchaseManager.offerings.getValue());
    }

    @Test
    public void unlockSheetShowsTheOfferOrARefreshButton() {
        View sheet = sheet();
        // With no offering fetched yet, the sheet shows the store error, hides the hazard
        // perception feature and offers Refresh.
        assertEquals("Cannot connect to the store", text(sheet, R.id.title_text));
        assertEquals(View.GONE, sheet.findViewById(R.id.feature_hpt_text).getVisibility());
        assertEquals("Refresh", text(sheet, R.id.action_button));

        offer(monthly("P7D"));
        // Refresh fetches again, so the seven-day trial offer replaces the error.
        sheet.findViewById(R.id.action_button).performClick();
        assertEquals("Full Version with Hazard Perception", text(sheet, R.id.title_text));
        // The trial length and the monthly price both come from the package built by monthly.
        assertEquals("7 days free, then £4.99 per month", text(sheet, R.id.price_text));
        assertEquals("Try 7 days for free", text(sheet, R.id.action_button));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.feature_hpt_text).getVisibility());

        offer(monthly(null));
        // A later fetch updates the already open sheet without a click.
        PurchaseManager.INSTANCE.fetchOfferings();
        assertEquals("£4.99 per month", text(sheet, R.id.price_text));
        assertEquals("Get it now", text(sheet, R.id.action_button));
    }

    @Test
    public void buyingFailsUnpaidIsQuietOnCancelAndClosesTheSheetWhenPaid() {
        offer(monthly(null));
        PurchaseManager.INSTANCE.fetchOfferings();
        View sheet = sheet();
        // With no purchase outcome set on the shared instance, buying shows the not-available
        // toast.
        sheet.findViewById(R.id.action_button).performClick();
        assertEquals("Purchases are not available on this device", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A cancelled purchase shows no toast and leaves SubscriptionPrefs unsubscribed.
        Purchases.getSharedInstance().setPurchaseError(new PurchasesError(PurchasesErrorCode.PurchaseCancelledError, "cancelled"));
        sheet.findViewById(R.id.action_button).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new SubscriptionPrefs(context).isSubscribed());

        // A purchase that returns the adi entitlement closes the sheet, adds the FUll tier and
        // hides the unlock menu item.
        Purchases.getSharedInstance().setPurchaseCustomerInfo(entitled("adi"));
        sheet.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("unlock"));
        assertTrue(PurchaseManager.tiers.getValue().contains(PurchaseManager.SubscriptionTier.FUll));
        assertFalse(activity.getNavigationView().getMenu().findItem(R.id.unlock_item).isVisible());
        // The practice list under the sheet opens the premium topics at once.
        RecyclerView list = activity.findViewById(R.id.groups_recyclerview);
        assertEquals(View.GONE, lock(list));
        // Clicking the row at position 3 selects group 3 now that it is unlocked.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Collections.singletonList(3L), ((GroupAdapter) list.getAdapter()).getSelectedIds());

        // A restore that finds no entitlement locks them again, one that finds it opens them.
        sync(entitled());
        // Idling lets the tier change reach the list before its lock is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, lock(list));
        sync(entitled("adi"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, lock(list));
    }

    private static int lock(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lock_imageview).getVisibility();
    }

    @Test
    public void entitlementsSwitchFeaturesOnAndTheirLossSwitchesThemOff() {
        QuestionRepository repository = QuestionRepository.getInstance(context);
        SubscriptionPrefs prefs = new SubscriptionPrefs(context);
        android.content.SharedPreferences stats = context.getSharedPreferences("stats", Context.MODE_PRIVATE);

        // car, lgv and both video entitlements switch every tier on; the extra unknown name adds
        // nothing.
        sync(entitled("car", "lgv", "cgiVideos", "nonCGIVideos", "unknown"));
        assertEquals(EnumSet.allOf(PurchaseManager.SubscriptionTier.class), EnumSet.copyOf(PurchaseManager.tiers.getValue()));
        assertTrue(prefs.isSubscribed() && prefs.getIsCgiEnabled() && prefs.getIsNonCgiEnabled());
        assertTrue(repository.isContentUnlocked());
        // The entitlements are also mirrored into the stats preferences that StatsManager writes.
        assertTrue(stats.getBoolean("full_access", false) && stats.getBoolean("cgi_videos_enabled", false));

        // Repeated customer info repeats nothing: a lock set meanwhile stays.
        repository.setContentLocked(true);
        sync(entitled("car", "lgv", "cgiVideos", "nonCGIVideos"));
        assertFalse(repository.isContentUnlocked());

        // No entitlements leave only the FREE tier and turn every stored flag and the content
        // unlock off.
        sync(entitled());
        assertEquals(Collections.singletonList(PurchaseManager.SubscriptionTier.FREE), PurchaseManager.tiers.getValue());
        assertFalse(prefs.isSubscribed() || prefs.getIsCgiEnabled() || prefs.getIsNonCgiEnabled());
        assertFalse(repository.isContentUnlocked());
        assertFalse(stats.getBoolean("full_access", true) || stats.getBoolean("non_cgi_videos_enabled", true));
    }

    @Test
    public void signedInUserIsLoggedInToTheStoreAtStart() {
        // Customer info is set before start, so the store login at startup finds the adi
        // entitlement.
        Purchases.getSharedInstance().setCustomerInfo(entitled("adi"));
        FirebaseAuth.getInstance().signIn(new FirebaseUser("buyer-1", false, true));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The store's app user id becomes the signed-in Firebase uid.
        assertEquals("buyer-1", Purchases.getSharedInstance().getAppUserID());
        assertTrue(new SubscriptionPrefs(context).isSubscribed());
    }
}
