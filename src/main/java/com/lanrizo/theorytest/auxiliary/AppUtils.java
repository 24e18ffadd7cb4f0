/*
 * Gathers static helpers used across the screens. logMessage feeds a bounded in-memory queue of
 * timestamped lines, trackScreen records the latest screen through it, and appendDiagnosticInfo
 * writes account state, sync time, that screen and the queue into a help-request text. The other
 * helpers open store and social pages with fallbacks, share the referral link, resolve theme
 * colours, and report what the user holds by asking the repository, the stats and the signed-in
 * user.
 */
package com.lanrizo.theorytest.auxiliary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import com.lanrizo.theorytest.adi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

import app.billing.AuthHelper;
import app.billing.PurchaseManager;
import app.billing.SubscriptionPrefs;
import app.navigation.MainNavigationListener;
import data.QuestionRepository;
import stats.StatsManager;

/**
 * Helpers shared by the screens: store pages, theme colours, the in-app log that goes into help
 * requests, and checks of what the user holds.
 */
public final class AppUtils {
    private static final String TAG = "TheoryTest";
    private static final String APPS_PAGE_URL = "https://www.app-site.example/apps/";
    private static final String INSTAGRAM_URL = "https://www.instagram.com/adi.theory.test";
    private static final int RECENT_MESSAGES = 20;
    /**
     * Shared by every caller and guarded by the class lock that logMessage and
     * appendDiagnosticInfo both take, so appending and reading do not overlap.
     */
    private static final Deque<String> recentMessages = new ArrayDeque<>();
    /**
     * Null until trackScreen first runs, and StringBuilder then prints it as "null".
     */
    private static String lastScreen;

    private AppUtils() {
    }

    /** Writes to logcat and keeps the latest messages for the diagnostic info of help requests. */
    public static synchronized void logMessage(Context context, String message) {
        Log.i(TAG, message);
        // The timestamp uses the device's default time zone, while the US locale fixes its digits
        // and separators.
        recentMessages.addLast(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + message);
        // Trimming the front after each add keeps the 20 newest lines, so the 21st message drops
        // the oldest.
        if (recentMessages.size() > RECENT_MESSAGES) {
            recentMessages.removeFirst();
        }
    }

    public static void trackScreen(Activity activity, String screenName) {
        lastScreen = screenName;
        logMessage(activity, "Screen: " + screenName);
    }

    public static synchronized void appendDiagnosticInfo(Activity activity, StringBuilder info) {
        SharedPreferences prefs = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // Signed in means a current user exists, and a last sync of 0 means no sync has been
        // recorded.
        info.append("Signed in: ").append(isCloudSyncAvailable()).append('\n')
                .append("Subscribed: ").append(new SubscriptionPrefs(activity).isSubscribed()).append('\n')
                .append("Last sync: ").append(prefs.getLong("last_sync_update_time", 0L)).append('\n')
                .append("Last screen: ").append(lastScreen).append('\n');
        // Lines come out oldest first, since the deque keeps insertion order.
        for (String message : recentMessages) {
            info.append(message).append('\n');
        }
    }

    public static boolean isAdiUnlocked(QuestionRepository repository) {
        return repository.isContentUnlocked();
    }

    public static boolean isAllHptUnlocked(StatsManager stats) {
        return stats.isAllHptUnlocked();
    }

    /** Purchases are sold for the apps whose product, the last part of the package, has an entitlement. */
    public static boolean isPurchaseSupported(String packageName) {
        // "x.y.adi" gives "adi"; a name without a dot gives lastIndexOf -1, so the whole name is
        // used.
        String product = packageName.substring(packageName.lastIndexOf('.') + 1);
        return PurchaseManager.SubscriptionTier.EntitlementMapper.fromEntitlement(product) != null;
    }

    public static boolean isCloudSyncAvailable() {
        // The signed-in state is read anew on every call.
        return AuthHelper.CurrentUserHolder.getCurrentUser() != null;
    }

    /** A test from this app has been recorded, so the user has something to review. */
    public static boolean isReviewRequestAllowed(QuestionRepository repository) {
        return !repository.getTestLogDates().isEmpty();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private static void openPage(Activity activity, String appUrl, String webUrl) {
        // The store app's own URI is tried first; if no activity handles it, the web page opens
        // instead, and an error from that second start reaches the caller.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    public static void openGooglePlayAppPage(Activity activity) {
        String packageName = activity.getPackageName();
        openPage(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void openAmazonAppPage(Activity activity) {
        String packageName = activity.getPackageName();
        openPage(activity, "amzn://apps/android?p=" + packageName,
                "https://www.amazon.com/gp/mas/dl/android?p=" + packageName);
    }

    public static void openOtherApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APPS_PAGE_URL)));
    }

    public static void openInstagram(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_URL)));
    }

    /** Shares the user's referral link, or the app page while that link is not built yet. */
    public static void inviteFriends(Activity activity, MainNavigationListener listener, SharedPreferences prefs) {
        String link = prefs.getString("sharing_url", APPS_PAGE_URL + "adi/");
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "I revise for my ADI theory test with this app: " + link);
        // createChooser makes the system ask each time, even when a default sharing app is set.
        activity.startActivity(Intent.createChooser(share, "Invite friends"));
    }

    /** The account circle is green once a cloud sync has happened, grey before. */
    public static int getStatusColorRes(SharedPreferences prefs) {
        // Any recorded sync time above 0 counts, however old.
        return prefs.getLong("last_sync_update_time", 0L) > 0 ? R.color.status_synced : R.color.status_not_synced;
    }

    public static AlertDialog buildRestartDialog(Activity activity, DialogInterface.OnClickListener onRestart,
                                                 DialogInterface.OnClickListener onLater) {
        // The dialog is returned without being shown; the caller shows it, and both choices go to
        // the given listeners.
        return new AlertDialog.Builder(activity)
                .setTitle("Restart required")
                .setMessage("The new privacy settings apply once the app restarts.")
                .setPositiveButton("Restart", onRestart)
                .setNegativeButton("Later", onLater)
                .create();
    }

    public static int getColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A theme attribute can point to a colour resource or hold the colour itself. A non-zero
        // resourceId means the former, and that colour is loaded with the theme; otherwise data
        // holds the colour value.
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }

    /** Dialog buttons take the theme's accent colour. */
    public static int getDialogButtonColor(Activity activity) {
        return getColorFromAttr(activity, R.attr.colorAccent);
    }

    public static boolean isDarkThemeEnabled(Activity activity) {
        // uiMode packs several flags, and masking keeps only the night bits so the other bits
        // cannot affect the comparison.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getThemeResId(Activity activity) {
        return R.style.BaseAppTheme;
    }
}
