/*
 * Robolectric tests for the practice start screen hosted by MainActivity. They cover row selection
 * in the groups list, the Next button leading either to test options or to a quick-test offer, the
 * flagged-questions row, test logs synced from Firestore, flags set during a test, and the
 * review-request row. Each test builds a fresh activity in setUp and drives views through small
 * helpers that idle the main looper after every action, so posted work has run before any
 * assertion. Tests recreate or restart the controller to check what survives a rebuild. The
 * QuestionRepository singleton is read through the current activity. The @After hook signs out, so
 * a user signed in by one test is not seen by the next.
 */
package app.practice.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.lanrizo.theorytest.Screens;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.practice.GroupAdapter;
import com.lanrizo.theorytest.practice.PracticeSettingsActivity;
import com.lanrizo.theorytest.practice.TestOptionsActivity;
import com.lanrizo.theorytest.questions.QuestionsActivity;
import com.lanrizo.theorytest.questions.ResultsActivity;
import com.lanrizo.theorytest.startscreen.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.billing.SubscriptionPrefs;
import data.FlagInfo;
import data.QuestionRepository;

@RunWith(RobolectricTestRunner.class)
public class PracticeStartFragmentTest {
    /**
     * Kept beside the activity so tests can recreate, pause, stop and restart the same screen and
     * then re-read the activity from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the list is attached
        // before the first helper looks it up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work the screen posted while starting, such as filling the groups list, before any
        // row is looked up.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void signOut() {
        // Every signed-in test relies on this to leave no user behind for the next test.
        FirebaseAuth.getInstance().signOut();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.groups_recyclerview);
    }

    /**
     * RecyclerView binds holders only for laid-out positions, so the row is scrolled into view
     * first; without that, findViewHolderForAdapterPosition could return null and the itemView
     * read would throw.
     */
    private View row(int position) {
        list().scrollToPosition(position);
        // Idling lets the layout pass that follows the scroll bind the holder.
        ShadowLooper.idleMainLooper();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapRow(int position) {
        // The click goes through the row's own listener, the same path a user tap takes, and the
        // idle lets any posted selection or menu update finish.
        row(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The cast assumes the list is always backed by a GroupAdapter, whose getSelectedIds the tests
     * read back.
     */
    private GroupAdapter adapter() {
        return (GroupAdapter) list().getAdapter();
    }

    private void tapNext() {
        activity.findViewById(R.id.next_framelayout).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Casts to the androidx AlertDialog, so it only fits dialogs built with that class; the
     * settings tests use a variant that also takes platform dialogs.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Rows map to group ids by position here: row 1 gives id 1 and row 2 gives id 2. Row 0 is the
     * flagged row and row 3 a locked topic.
     */
    @Test
    public void practiceListSelectsTopicsAndKeepsTheSelectionOnRecreation() {
        // Tapping 1, 2, 2 traces the selection as {1}, then {1, 2}, then {1}: a second tap on a
        // selected row clears it.
        tapRow(1);
        tapRow(2);
        tapRow(2);
        assertEquals(Collections.singletonList(1L), adapter().getSelectedIds());

        // Without flagged questions the flagged row cannot be selected.
        tapRow(0);
        assertEquals(Collections.singletonList(1L), adapter().getSelectedIds());

        // A locked topic is not selected; the host refreshes its menu instead.
        new SubscriptionPrefs(activity).setIsSubscribed(true);
        // Even with the subscription pref set, the tap leaves the selection at {1}, and the unlock
        // item in the drawer menu is expected to be hidden afterwards.
        tapRow(3);
        assertEquals(Collections.singletonList(1L), adapter().getSelectedIds());
        assertFalse(activity.getNavigationView().getMenu().findItem(R.id.unlock_item).isVisible());

        // The selection {1} must come back after the activity is torn down and rebuilt; the
        // adapter is looked up again through the new activity.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(1L), adapter().getSelectedIds());
    }

    /**
     * Sets a flag on question AL-01 through the repository and then recreates the screen, so the
     * list is rebuilt and reads the new flagged count.
     */
    @Test
    public void flaggedRowShowsItsCountAndIsSelectableWithFlags() {
        QuestionRepository repository = QuestionRepository.getInstance(activity);
        FlagInfo flag = repository.getFlagInfoWhere("accepted_id = 'AL-01'").get("AL-01");
        repository.updateFlag(flag.getLocalId(), true, 1, true);
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();

        // Reads the first child directly rather than through row(), since position 0 is already on
        // screen at the top.
        assertEquals("1", ((TextView) list().getChildAt(0).findViewById(R.id.group_count_textview)).getText().toString());
        tapRow(0);
        // Selecting the flagged row yields the repository's FLAGGED_GROUP_ID rather than a
        // position-based id.
        assertEquals(Collections.singletonList(QuestionRepository.FLAGGED_GROUP_ID), adapter().getSelectedIds());
    }

    /**
     * Follows the chain from selected row 2 to TestOptionsActivity with group_ids {2}. Its start
     * button then launches QuestionsActivity with question ids {201, 202, -1}; every question id
     * array in these tests ends in -1.
     */
    @Test
    public void nextWithTopicsOpensTestOptionsThatStartsTheTest() {
        tapRow(2);
        tapNext();
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertArrayEquals(new long[]{2}, options.getLongArrayExtra("group_ids"));

        TestOptionsActivity optionsActivity = Robolectric.buildActivity(TestOptionsActivity.class, options).setup().get();
        optionsActivity.findViewById(R.id.start_button).performClick();
        Intent test = shadowOf(optionsActivity).getNextStartedActivity();
        assertEquals(QuestionsActivity.class.getName(), test.getComponent().getClassName());
        assertArrayEquals(new long[]{201, 202, -1}, test.getLongArrayExtra("question_ids"));
        // The options screen closes itself after starting the test, so Back from the test does not
        // land on it.
        assertTrue(optionsActivity.isFinishing());
    }

    /**
     * With nothing selected, Next shows a dialog, and its positive button starts QuestionsActivity
     * for a result, not with a plain start.
     */
    @Test
    public void nextWithoutTopicsOffersAQuickTest() {
        tapNext();
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        Intent test = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QuestionsActivity.class.getName(), test.getComponent().getClassName());
        long[] ids = test.getLongArrayExtra("question_ids");
        // Only the first seven ids are compared, so the array may hold more; each one is boxed
        // into a list to get a readable failure message.
        assertEquals(Arrays.asList(101L, 102L, 103L, 201L, 202L, 501L, -1L),
                Arrays.asList(ids[0], ids[1], ids[2], ids[3], ids[4], ids[5], ids[6]));
        assertEquals(0, test.getIntExtra("start", -1));
        assertEquals(20, test.getIntExtra("count", -1));
    }

    /**
     * Captures the quick-test request and shows separately that a test whose only id is -1
     * finishes with code 108. Feeding that code back as the result of the captured request makes
     * the screen show a dialog whose positive button opens PracticeSettingsActivity.
     */
    @Test
    public void testWithoutQuestionsLeadsToThePracticeSettings() {
        tapNext();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A test whose ids match no question ends at once with 108.
        Intent empty = QuestionsActivity.createIntent(activity, new long[]{-1}, 0, 20, false);
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class, empty).setup().get();
        assertTrue(questions.isFinishing());
        assertEquals(108, shadowOf(questions).getResultCode());

        shadowOf(activity).receiveResult(request, 108, null);
        ShadowLooper.idleMainLooper();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeSettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Choosing the other categories lists their topics.
        PracticeSettingsActivity settingsActivity = Robolectric.buildActivity(PracticeSettingsActivity.class, settings).setup().get();
        ((SwitchCompat) settingsActivity.findViewById(R.id.primary_categories_switch)).setChecked(false);
        // The switch change is only seen once the start screen is rebuilt; row 1 then holds a
        // topic from the other categories.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("Instructional techniques", ((TextView) list().getChildAt(1).findViewById(R.id.topic_name_textview)).getText().toString());
    }

    /**
     * Exercises the Firestore TestLogs listener under users/practice-user, reached through
     * write(). Signed out, a write neither rebuilds the list nor stores a log. Signed in, each
     * snapshot stores the logs and installs a new adapter. While the screen is stopped nothing is
     * applied, and the logs that arrived meanwhile are taken in when it starts again.
     */
    @Test
    public void eachSyncedTestLogRebuildsTheListForASignedInUser() {
        // A test-log document of the shape the listener reads: question 101 mapped to 1, plus the
        // db, version, duration, mock, result and vehicle fields.
        Map<String, Object> log = new HashMap<>();
        log.put("db", "adi");
        log.put("v", 1);
        log.put("duration", 60L);
        log.put("isMock", false);
        log.put("result", 100.0);
        log.put("vehicleIndex", 0L);
        log.put("questions", Collections.singletonMap("101", 1L));
        // The adapter is compared by identity, because a rebuild replaces it rather than updating
        // it.
        Object before = list().getAdapter();
        write(log, "5000");
        assertSame(before, list().getAdapter());
        assertTrue(QuestionRepository.getInstance(activity).getTestLogDates().isEmpty());

        // The user id matches the document path that write() always uses, so only after this
        // sign-in do the writes reach the listener.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("practice-user", false, true));
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The list rebuilt for the synced log shows its progress.
        assertEquals("Alertness 33% ", Screens.row(activity, 1));
        // Kept so the next write can be shown to swap in a new adapter instance.
        Object listening = list().getAdapter();
        write(log, "6000");
        assertNotSame(listening, list().getAdapter());
        assertEquals(Arrays.asList(5000L, 6000L), QuestionRepository.getInstance(activity).getTestLogDates());

        // A stopped screen stops listening; started again, it takes what came meanwhile.
        controller.pause().stop();
        write(log, "7000");
        assertEquals(Arrays.asList(5000L, 6000L), QuestionRepository.getInstance(activity).getTestLogDates());
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(5000L, 6000L, 7000L), QuestionRepository.getInstance(activity).getTestLogDates());
    }

    /** Starts the test that the selected rows give. */
    private QuestionsActivity startTest() {
        // Next with a selection opens TestOptionsActivity. Its start button launches the test, and
        // each activity is built from the intent its predecessor started, so the test sees the
        // exact extras the screens produced.
        tapNext();
        TestOptionsActivity options = Robolectric.buildActivity(TestOptionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        options.findViewById(R.id.start_button).performClick();
        QuestionsActivity test = Robolectric.buildActivity(QuestionsActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return test;
    }

    private static void next(QuestionsActivity test) {
        test.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each press moves one question on; the loop relies on the test finishing after its last
     * question.
     */
    private static void finish(QuestionsActivity test) {
        while (!test.isFinishing()) {
            next(test);
        }
    }

    private static void toggleFlag(QuestionsActivity test) {
        // Goes through the options menu item, the same path as the toolbar flag button.
        shadowOf(test).clickMenuItem(R.id.flag_item);
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // A full stop and start cycle, as when returning from another activity, so the screen's
        // start and resume refresh runs and re-reads flags and logs.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Flags the first question, then flags and unflags the second, so one question stays flagged.
     * The flagged row then shows 1, and a test started from it holds {101, -1}. The results
     * screen's flagged filter lists two entries. Nothing is left waiting to sync, and the cloud
     * FlagInfo document AL-01 under flag-user reads flagged = true.
     */
    @Test
    public void questionsFlaggedInATestAreListedFilteredAndUploaded() {
        FirebaseAuth.getInstance().signIn(new FirebaseUser("flag-user", false, true));
        tapRow(1);
        QuestionsActivity test = startTest();
        toggleFlag(test);
        next(test);
        toggleFlag(test);
        toggleFlag(test);
        finish(test);
        // Captured now because back() and startTest() start further activities that would queue
        // ahead of it.
        Intent results = shadowOf(test).getNextStartedActivity();

        back();
        assertEquals("Flagged questions 1 ", Screens.row(activity, 0));
        tapRow(0);
        assertArrayEquals(new long[]{101, -1}, startTest().getIntent().getLongArrayExtra("question_ids"));

        ResultsActivity resultsActivity = Robolectric.buildActivity(ResultsActivity.class, results).setup().get();
        resultsActivity.findViewById(R.id.flagged_radiobutton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((RecyclerView) resultsActivity.findViewById(R.id.filtered_questions_recyclerview)).getAdapter().getItemCount());

        QuestionRepository repository = QuestionRepository.getInstance(activity);
        assertTrue(repository.getFlagInfoToSync().isEmpty());
        // A one-slot array lets the snapshot lambda hand its data out, since a lambda can only
        // capture effectively final locals.
        Map<String, Object>[] cloud = new Map[1];
        ListenerRegistration listener = FirebaseFirestore.getInstance().collection("users").document("flag-user").collection("apps").document("ttUK").collection("FlagInfo")
                .document("AL-01").addSnapshotListener((snapshot, error) -> cloud[0] = snapshot.getData());
        // Delivers the snapshot before the listener is removed; otherwise cloud[0] would still be
        // null.
        ShadowLooper.idleMainLooper();
        listener.remove();
        assertEquals(true, cloud[0].get("flagged"));
    }

    /**
     * The first launch comes from setUp. Loop passes 2 to 5 each check five items on the current
     * launch and then build the next one, so launches one to four show five items and the fifth
     * shows six, the sixth being the review row. Not now removes it for good. Once
     * request_was_answered is reset to false the row returns, and its rate button opens the store
     * page and sets rate_done.
     */
    @Test
    public void afterATestAndFiveLaunchesTheListAsksForAReviewUntilAnswered() {
        tapRow(1);
        finish(startTest());
        for (int launch = 2; launch <= 5; launch++) {
            assertEquals(5, adapter().getItemCount());
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(6, adapter().getItemCount());
        row(5).findViewById(R.id.not_now_button).performClick();
        assertEquals(5, adapter().getItemCount());
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(5, adapter().getItemCount());

        SharedPreferences prefs = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the recreated screen reads the cleared answer.
        prefs.edit().putBoolean("request_was_answered", false).commit();
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        row(5).findViewById(R.id.rate_button).performClick();
        assertEquals("market://details?id=com.lanrizo.theorytest.adi", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("rate_done", false));
    }

    /**
     * Merges a log into the TestLogs document named by date, always under practice-user whatever
     * user is signed in. Idling delivers any snapshot to the screen's listener before the caller
     * asserts.
     */
    private static void write(Map<String, Object> log, String date) {
        FirebaseFirestore.getInstance().collection("users").document("practice-user").collection("apps").document("ttUK").collection("TestLogs").document(date)
                .set(log, SetOptions.merge());
        ShadowLooper.idleMainLooper();
    }
}
