/*
 * Records one-time social rewards as boolean flags in the given SharedPreferences. Each public
 * complete method maps its reward to a key and goes through complete, which writes the flag only
 * once and can also mark the settings for upload. Referral rewards are tracked by raising a stored
 * count, and losing the subscription turns off full statistics access.
 */
package app.unlock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import stats.StatsManager;

/**
 * The social rewards: each is done once, and its done flag is what the cloud settings carry.
 */
public final class RewardManager {
    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/adi.theory.test";

    /** Implemented by the host of the screens that offer sharing. */
    public interface SocialShareListener {
    }

    private RewardManager() {
    }

    /** Records the referrals rewarded so far, so each referral counts once. */
    public static void applyReferralRewards(Context context, SharedPreferences prefs) {
        // Example: referral_count 3 and an applied count of 1 raise the applied count to 3; a
        // count at or below the applied one leaves it alone, so it never goes down.
        long referrals = prefs.getLong("referral_count", 0L);
        if (referrals > prefs.getLong("referral_rewards_applied", 0L)) {
            prefs.edit().putLong("referral_rewards_applied", referrals).commit();
        }
    }

    /**
     * Sets the done flag once. needsUpload marks the settings for upload, which a reward taken
     * from the cloud does not need.
     */
    private static void complete(SharedPreferences prefs, String doneKey, boolean needsUpload) {
        // An already set flag returns here, so repeat calls write nothing and never set the upload
        // mark again.
        if (prefs.getBoolean(doneKey, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().putBoolean(doneKey, true);
        if (needsUpload) {
            editor.putBoolean("app_settings_need_upload", true);
        }
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    public static void completeFacebookLike(Context context, SharedPreferences prefs, boolean needsUpload) {
        complete(prefs, "like_us_on_facebook_done", needsUpload);
    }

    public static void completeFacebookShare(Context context, SharedPreferences prefs, boolean needsUpload) {
        complete(prefs, "sharing_on_facebook_done", needsUpload);
    }

    public static void completeRating(Context context, SharedPreferences prefs, boolean needsUpload) {
        complete(prefs, "rate_done", needsUpload);
    }

    /** The newsletter reward is carried under the key the settings upload reads for it. */
    public static void completeNewsletter(Context context, SharedPreferences prefs, boolean needsUpload) {
        complete(prefs, "sharing_on_twitter_done", needsUpload);
    }

    public static void likeOnFacebook(Activity activity, SharedPreferences prefs) {
        // If no activity can open the page, startActivity throws before the flag is set.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_PAGE_URL)));
        completeFacebookLike(activity, prefs, true);
    }

    /** The full access that the subscription gave to the statistics ends with it. */
    public static void onSubscriptionLost(Application application) {
        StatsManager.getInstance(application).disableFullAccess();
    }
}
