/*
 * Robolectric tests for the settings screen that MainActivity shows from its drawer. They cover
 * the test date and time pickers, resetting statistics and flags locally and in Firestore,
 * restoring purchases, store rating, the help centre, the privacy restart dialog, voice-over, the
 * account status circle and the social rows. setUp builds the activity, opens the settings screen
 * and keeps the app_settings preferences so stored values can be asserted directly. Cloud function
 * calls and Crashlytics events are checked through their ShadowLog messages.
 */
package app.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.lanrizo.theorytest.Screens;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.questions.QuestionsActivity;
import com.lanrizo.theorytest.startscreen.MainActivity;
import com.lanrizo.theorytest.startscreen.settings.AccountStatusActivity;
import com.lanrizo.theorytest.startscreen.settings.PrivacyPolicySettingsActivity;
import com.lanrizo.theorytest.startscreen.settings.VoiceOverSettingsActivity;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.billing.SubscriptionPrefs;
import data.FlagInfo;
import data.QuestionRepository;
import zendesk.support.guide.HelpCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class OverallSettingsFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The same app_settings file the settings code writes, read here to check what each action
     * stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        prefs = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        openSettings();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private void openSettings() {
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.settings_item, 0);
        ShadowLooper.idleMainLooper();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * DatePickerDialog and TimePickerDialog extend the platform AlertDialog rather than the
     * androidx one, so both classes are handled to reach the button.
     */
    private static void press(Dialog dialog, int button) {
        Button view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A pause and resume is enough to rerun the screen's resume refresh without rebuilding the
     * activity.
     */
    private void resume() {
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Month 0 is January, so the date (2024, 0, 5) shows as 5 Jan 2024 once the 14:30 time is
     * confirmed, and hour 14 is stored. A second pick of (2025, 5, 1) followed by cancelling its
     * time dialog leaves the stored year at 2024, so a date is only stored together with its time.
     */
    @Test
    public void testDateIsPickedWithItsTimeAndKeptWhenTheTimeIsCancelled() {
        tap(R.id.test_date_layout);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 0, 5);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the date opens the time dialog, which is now the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        press(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("5 Jan 2024", text(R.id.test_date_textview));
        assertEquals(14, prefs.getInt("test_date_hour_of_day", 0));

        tap(R.id.test_date_layout);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, 5, 1);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2024, prefs.getInt("test_date_year", 0));

        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("5 Jan 2024", text(R.id.test_date_textview));
    }

    /** A test of question 101, answered right. */
    private void takeTest() {
        QuestionsActivity test = Robolectric.buildActivity(QuestionsActivity.class,
                QuestionsActivity.createIntent(activity, new long[]{101, -1}, 0, 20, false)).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) test.findViewById(R.id.answers_container)).getChildAt(0).performClick();
        test.findViewById(R.id.next_button).performClick();
        // The wait runs the delayed steps the test takes after its last answer, so the log is
        // stored before the caller checks it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void openPractice() {
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.practice_item, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Cancelling the reset keeps the one test log and 33% on the first topic. Confirming it while
     * signed in clears the logs, stores a reset time above zero, marks the settings for upload and
     * logs a resetStatistics call carrying that same time; the topic then shows 0%.
     */
    @Test
    public void resetStatisticsClearsTheLocalDataAndTheProgressAndTellsTheCloud() {
        QuestionRepository repository = QuestionRepository.getInstance(activity);
        takeTest();
        tap(R.id.reset_statistics_textview);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, repository.getTestLogDates().size());
        openPractice();
        assertEquals("Alertness 33% ", Screens.row(activity, 1));

        openSettings();
        FirebaseAuth.getInstance().signIn(new FirebaseUser("settings-user", false, true));
        tap(R.id.reset_statistics_textview);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(repository.getTestLogDates().isEmpty());
        long time = prefs.getLong("statistics_last_reset_time", 0);
        assertTrue(time > 0 && prefs.getBoolean("app_settings_need_upload", false));
        // The pattern requires the logged call to name resetStatistics and include time= followed
        // by the exact stored value.
        assertTrue(ShadowLog.getLogsForTag("FirebaseFunctions").get(0).msg.matches("resetStatistics \\{.*time=" + time + ".*"));
        openPractice();
        assertEquals("Alertness 0% ", Screens.row(activity, 1));
    }

    /**
     * The user signs in before the test, so its log and the cloud FlagInfo document for AL-01
     * (flagged, date 1) sit under reset-user. After both resets a newly built MainActivity shows
     * no logs, 0% progress and no flagged questions.
     */
    @Test
    public void signedInResetsAlsoClearTheUsersTestLogsAndFlagsInTheCloud() {
        FirebaseAuth.getInstance().signIn(new FirebaseUser("reset-user", false, true));
        takeTest();
        Map<String, Object> flag = new HashMap<>();
        flag.put("flagged", true);
        flag.put("date", 1L);
        flag.put("db", "adi");
        flag.put("v", 1);
        FirebaseFirestore.getInstance().collection("users").document("reset-user").collection("apps").document("ttUK").collection("FlagInfo").document("AL-01")
                .set(flag, SetOptions.merge());
        tap(R.id.reset_statistics_textview);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        tap(R.id.clear_all_flags_textview);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(QuestionRepository.getInstance(activity).getTestLogDates().isEmpty());
        assertEquals("Alertness 0% ", Screens.row(activity, 1));
        // The cloud flag, newer than the local one, came back unflagged.
        assertEquals("Flagged questions 0 ", Screens.row(activity, 0));
    }

    /**
     * Clear all flags stamps each flag with the time stored in flags_last_reset_time; AL-01's date
     * equals it, and the logged resetFlags call carries the same time.
     */
    @Test
    public void clearAllFlagsStoresTheTimeItUsedAndTellsTheCloud() {
        QuestionRepository repository = QuestionRepository.getInstance(activity);
        FlagInfo flag = repository.getFlagInfoWhere("accepted_id = 'AL-01'").get("AL-01");
        repository.updateFlag(flag.getLocalId(), true, 1, false);
        FirebaseAuth.getInstance().signIn(new FirebaseUser("settings-user", false, true));
        tap(R.id.clear_all_flags_textview);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, repository.getFlaggedCount());
        long time = prefs.getLong("flags_last_reset_time", 0);
        assertEquals(time, (long) repository.getFlagInfoWhere("accepted_id = 'AL-01'").get("AL-01").getDate());
        assertTrue(ShadowLog.getLogsForTag("FirebaseFunctions").get(0).msg.matches("resetFlags \\{.*time=" + time + ".*"));
    }

    @Test
    public void restorePurchasesSyncsWhatTheStoreReports() {
        // The store reports an active entitlement keyed adi, which restore is expected to turn
        // into a subscription and unlocked content.
        Purchases.getSharedInstance().setCustomerInfo(new CustomerInfo(new EntitlementInfos(
                Collections.singletonMap("adi", new EntitlementInfo()))));
        tap(R.id.restore_purchases_textview);
        assertTrue(new SubscriptionPrefs(activity).isSubscribed());
        assertTrue(QuestionRepository.getInstance(activity).isContentUnlocked());
    }

    /**
     * The label and the link depend on the installing package. After the installer is changed and
     * the screen recreated, both switch to the other store, and the first tap also logs a Rating
     * event.
     */
    @Test
    public void rateOpensThePageOfTheStoreThatInstalledTheApp() {
        assertEquals("Rate on Google Play", text(R.id.rate_textview));
        tap(R.id.rate_linearlayout);
        assertEquals("market://details?id=com.lanrizo.theorytest.adi", started().getDataString());
        assertEquals("Rating", ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).msg);

        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("Rate on Amazon", text(R.id.rate_textview));
        tap(R.id.rate_linearlayout);
        assertEquals("amzn://apps/android?p=com.lanrizo.theorytest.adi", started().getDataString());
    }

    @Test
    public void helpCentreCarriesTheRequestFields() {
        FirebaseAuth.getInstance().signIn(new FirebaseUser("help-user", false, true));
        tap(R.id.help_center_linearlayout);
        Intent help = started();
        assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());

        // The help centre is built from the captured intent, and its content view shows the
        // request fields it received.
        HelpCenterActivity helpCentre = Robolectric.buildActivity(HelpCenterActivity.class, help).setup().get();
        String shown = ((TextView) ((ViewGroup) helpCentre.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // Each expected line pairs a numeric field key with a value: the package name, the
        // signed-in user id and the sign-in state.
        assertTrue(shown.contains("360000011493: com.lanrizo.theorytest.adi"));
        assertTrue(shown.contains("14682024172572: help-user"));
        assertTrue(shown.contains("360000011154: Signed in: true"));
    }

    /**
     * Turning analytics off in the privacy screen stores the new value, and the next resume shows
     * one restart dialog. Once that dialog is dismissed, a further resume shows no new one.
     */
    @Test
    public void privacyChangeIsAppliedWithOneRestartDialog() {
        tap(R.id.privacy_center_linearlayout);
        PrivacyPolicySettingsActivity privacy = Robolectric.buildActivity(PrivacyPolicySettingsActivity.class, started()).setup().get();
        ((SwitchCompat) privacy.findViewById(R.id.analytics_switch)).setChecked(false);

        resume();
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertFalse(prefs.getBoolean("analytics_enabled_current_value", true));
        restart.dismiss();
        resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Voice-over starts OFF. Switching it on and choosing Canada in the accent dialog closes the
     * dialog and stores the accent, and the settings row reads ON after a resume.
     */
    @Test
    public void voiceOverAndItsAccentAreStored() {
        assertEquals("OFF", text(R.id.voice_over_enabled_textview));
        tap(R.id.voice_over_layout);
        VoiceOverSettingsActivity voiceOver = Robolectric.buildActivity(VoiceOverSettingsActivity.class, started()).setup().get();
        ((SwitchCompat) voiceOver.findViewById(R.id.voice_over_switch)).setChecked(true);
        voiceOver.findViewById(R.id.accent_layout).performClick();
        ShadowLooper.idleMainLooper();
        Dialog accents = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) accents.findViewById(R.id.united_kingdom_radiobutton)).isChecked());
        accents.findViewById(R.id.canada_radiobutton).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(accents.isShowing());
        assertEquals("Canada", ((TextView) voiceOver.findViewById(R.id.accent_textview)).getText().toString());
        assertEquals("Canada", prefs.getString("voice_over_accent", null));
        resume();
        assertEquals("ON", text(R.id.voice_over_enabled_textview));
    }

    /**
     * Signed out, the account screen says Not signed in and the status circle has one tint;
     * setting last_sync_update_time and resuming changes the tint.
     */
    @Test
    public void accountStatusShowsTheUserAndTheCircleFollowsTheSync() throws ReflectiveOperationException {
        tap(R.id.account_layout);
        AccountStatusActivity account = Robolectric.buildActivity(AccountStatusActivity.class, started()).setup().get();
        assertTrue(((TextView) account.findViewById(R.id.account_status_textview)).getText().toString().startsWith("Not signed in"));

        assertEquals(0xFF9E9E9E, circleTint());
        prefs.edit().putLong("last_sync_update_time", 1).commit();
        resume();
        assertEquals(0xFF43A047, circleTint());
    }

    private int circleTint() throws ReflectiveOperationException {
        Drawable circle = ((ImageView) activity.findViewById(R.id.status_circle_imageview)).getDrawable();
        // The tint is read from private GradientDrawable state through reflection. This throws
        // ReflectiveOperationException if those fields are absent, and the field read fails if the
        // drawable is not a GradientDrawable.
        Field stateField = GradientDrawable.class.getDeclaredField("mGradientState");
        stateField.setAccessible(true);
        Object state = stateField.get(circle);
        Field tint = state.getClass().getDeclaredField("mTint");
        tint.setAccessible(true);
        return ((ColorStateList) tint.get(state)).getDefaultColor();
    }

    @Test
    public void socialRowsOpenTheirPagesAndStoreTheLike() {
        // Sets the link that the invite text is expected to end with.
        prefs.edit().putString("sharing_url", "https://app-links.example/adi/abc123").commit();
        tap(R.id.view_our_other_apps_linearlayout);
        assertEquals("https://www.app-site.example/apps/", started().getDataString());
        tap(R.id.like_us_on_facebook_linearlayout);
        assertTrue(started().getDataString().startsWith("https://www.facebook.com/"));
        assertTrue(prefs.getBoolean("like_us_on_facebook_done", false));
        // The reward is given once: a second like after the upload marks nothing for upload.
        prefs.edit().putBoolean("app_settings_need_upload", false).commit();
        tap(R.id.like_us_on_facebook_linearlayout);
        // Takes the second like's intent off the queue so the next started() returns the invite
        // share.
        started();
        assertFalse(prefs.getBoolean("app_settings_need_upload", true));
        tap(R.id.invite_friends_linearlayout);
        // The share is wrapped in a chooser, so the text is read from the intent carried in
        // EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://app-links.example/adi/abc123"));
        tap(R.id.instagram_linearlayout);
        assertTrue(started().getDataString().startsWith("https://www.instagram.com/"));
    }
}
