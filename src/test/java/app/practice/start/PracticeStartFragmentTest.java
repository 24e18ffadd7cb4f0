package app.practice.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.o_2;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.f0_2;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.practice.GroupAdapter;
import com.lanrizo.theorytest.practice.PracticeSettingsActivity;
import com.lanrizo.theorytest.practice.TestOptionsActivity;
import com.lanrizo.theorytest.questions.QuestionsActivity;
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
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.groups_recyclerview);
    }

    private void tapRow(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private GroupAdapter adapter() {
        return (GroupAdapter) list().getAdapter();
    }

    private void tapNext() {
        activity.findViewById(R.id.next_framelayout).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void practiceListSelectsTopicsAndKeepsTheSelectionOnRecreation() {
        tapRow(1);
        tapRow(2);
        tapRow(2);
        assertEquals(Collections.singletonList(1L), adapter().getSelectedIds());

        // Without flagged questions the flagged row cannot be selected.
        tapRow(0);
        assertEquals(Collections.singletonList(1L), adapter().getSelectedIds());

        // A locked topic is not selected; the host refreshes its menu instead.
        new SubscriptionPrefs(activity).setIsSubscribed(true);
        tapRow(3);
        assertEquals(Collections.singletonList(1L), adapter().getSelectedIds());
        assertFalse(activity.getNavigationView().getMenu().findItem(R.id.unlock_item).isVisible());

        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(1L), adapter().getSelectedIds());
    }

    @Test
    public void flaggedRowShowsItsCountAndIsSelectableWithFlags() {
        QuestionRepository repository = QuestionRepository.getInstance(activity);
        FlagInfo flag = repository.getFlagInfoWhere("accepted_id = 'AL-01'").get("AL-01");
        repository.updateFlag(flag.getLocalId(), true, 1, true);
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();

        assertEquals("1", ((TextView) list().getChildAt(0).findViewById(R.id.group_count_textview)).getText().toString());
        tapRow(0);
        assertEquals(Collections.singletonList(QuestionRepository.FLAGGED_GROUP_ID), adapter().getSelectedIds());
    }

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
        assertTrue(optionsActivity.isFinishing());
    }

    @Test
    public void nextWithoutTopicsOffersAQuickTest() {
        tapNext();
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        Intent test = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QuestionsActivity.class.getName(), test.getComponent().getClassName());
        long[] ids = test.getLongArrayExtra("question_ids");
        assertEquals(Arrays.asList(101L, 102L, 103L, 201L, 202L, 501L, -1L),
                Arrays.asList(ids[0], ids[1], ids[2], ids[3], ids[4], ids[5], ids[6]));
        assertEquals(0, test.getIntExtra("start", -1));
        assertEquals(20, test.getIntExtra("count", -1));
    }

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
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("Instructional techniques", ((TextView) list().getChildAt(1).findViewById(R.id.topic_name_textview)).getText().toString());
    }

    @Test
    public void eachSyncedTestLogRebuildsTheListForASignedInUser() {
        Map<String, Object> log = new HashMap<>();
        log.put("db", "adi");
        log.put("v", 1);
        log.put("duration", 60L);
        log.put("isMock", false);
        log.put("result", 100.0);
        log.put("vehicleIndex", 0L);
        log.put("questions", Collections.singletonMap("101", 1L));
        Object before = list().getAdapter();
        write(log, "5000");
        assertSame(before, list().getAdapter());
        assertTrue(QuestionRepository.getInstance(activity).getTestLogDates().isEmpty());

        FirebaseAuth.getInstance().signIn(new o_2("practice-user", false, true));
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        Object listening = list().getAdapter();
        write(log, "6000");
        assertNotSame(listening, list().getAdapter());
        assertEquals(Arrays.asList(5000L, 6000L), QuestionRepository.getInstance(activity).getTestLogDates());
    }

    private static void write(Map<String, Object> log, String date) {
        FirebaseFirestore.getInstance().a("users").w("practice-user").g("apps").w("ttUK").g("TestLogs").w(date)
                .p(log, f0_2.c());
        ShadowLooper.idleMainLooper();
    }
}
