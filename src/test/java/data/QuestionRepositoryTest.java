/*
 * Robolectric tests of QuestionRepository, using the application context, on these behaviours: how
 * full access, free mode and the content lock decide which topics are locked; how flags are
 * cleared and reset by time; that only one test log is kept per date; how records before a time
 * are reset and statistics rebuilt; what the pending-sync lists of flags, test logs and purchases
 * hold; and that where and order clauses are used as written. Each test takes the repository from
 * getInstance and the app_settings preferences. The expected counts and ids (four topics, six or
 * ten selected questions, four bands, AL-01, 101) rest on the data the repository starts with.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.TopicItem;
import model.Question;

@RunWith(RobolectricTestRunner.class)
public class QuestionRepositoryTest {
    private QuestionRepository repository;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        repository = QuestionRepository.getInstance(context);
        // These are the preferences handed to resetFlags and clearFlags; the flag test stores
        // flags_last_reset_time here before calling clearFlags.
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Gives one lock state per topic from getTopicItems(true), in the order returned, so the
     * asserted lists depend on both that order and the count of four.
     */
    private List<Boolean> locks() {
        List<Boolean> locks = new ArrayList<>();
        for (TopicItem topic : repository.getTopicItems(true)) {
            locks.add(topic.isLocked());
        }
        return locks;
    }

    @Test
    public void contentLockFollowsFullAccessAndTheLock() {
        // With nothing set, the first two topics are open, the last two are locked, and six
        // questions are selected.
        assertEquals(Arrays.asList(false, false, true, true), locks());
        assertEquals(6, repository.getSelectedQuestionIds().size());

        // Full access opens all four topics and raises the selected questions from 6 to 10.
        repository.setFullAccess(true);
        assertEquals(Arrays.asList(false, false, false, false), locks());
        assertEquals(10, repository.getSelectedQuestionIds().size());

        // Switching on free mode with the content lock brings back the two locked topics, even
        // though full access is still set.
        repository.setFreeMode(true);
        repository.setContentLocked(true);
        assertEquals(Arrays.asList(false, false, true, true), locks());

        // A content lock outlasts a free mode switched off, until full access comes back.
        repository.setFreeMode(false);
        assertEquals(Arrays.asList(false, false, true, true), locks());
        repository.setFullAccess(true);
        assertTrue(repository.isContentUnlocked());
    }

    @Test
    public void flagClearAndRemoteResetTimes() {
        FlagInfo first = repository.getFlagInfoWhere("accepted_id = 'AL-01'").get("AL-01");
        FlagInfo second = repository.getFlagInfoWhere("accepted_id = 'AL-02'").get("AL-02");
        // The last argument is the one the sync test sets true to queue a flag for sync; false
        // here keeps these flags out of that list.
        repository.updateFlag(first.getLocalId(), true, 100, false);
        repository.updateFlag(second.getLocalId(), true, 300, false);

        // A remote reset at 200 clears the flag set before it, not the one set after.
        repository.resetFlags(prefs, 200);
        assertEquals(1, repository.getFlaggedCount());
        assertTrue(repository.getFlagInfoWhere("accepted_id = 'AL-02'").get("AL-02").isFlagged());

        // Clearing uses a time later than the last reset, even one stored in the future.
        long future = System.currentTimeMillis() + 60_000;
        prefs.edit().putLong("flags_last_reset_time", future).commit();
        // clearFlags returns the time it used: with now at T and T+60000 stored, it gives T+60001
        // rather than the current time.
        assertEquals(future + 1, repository.clearFlags(prefs));
        assertEquals(0, repository.getFlaggedCount());
    }

    @Test
    public void testLogIsStoredOncePerDate() {
        // The last argument true marks the log for sync, which is how getTestLogsToSync can read
        // its duration back below.
        assertTrue(repository.insertTestLog(500, 60, false, 75.0, 0, true) > 0);
        // -1 means the second log for date 500 was refused; the first log, with duration 60 rather
        // than 90, is the one kept.
        assertEquals(-1, repository.insertTestLog(500, 90, true, 10.0, 0, true));
        assertEquals(Arrays.asList(500L), repository.getTestLogDates());
        assertEquals(60, repository.getTestLogsToSync().get(0).getDuration());
    }

    @Test
    public void resetsBeforeATimeKeepNewerRecordsAndRebuildStreaks() {
        // Dates 100 and 300 fall on either side of the cut at 200 used below; the answer maps key
        // question ids, as strings, to 1 or -1.
        repository.insertTestLog(100, 60, false, 100.0, 0, false);
        repository.insertTestLog(300, 60, false, 50.0, 0, false);
        Map<String, Object> early = new HashMap<>();
        early.put("101", 1L);
        early.put("102", 1L);
        repository.insertQuestionAnswers(early, 100);
        Map<String, Object> late = new HashMap<>();
        late.put("101", 1L);
        late.put("102", -1L);
        repository.insertQuestionAnswers(late, 300);

        // The order matters: statistics are cleared, records before 200 dropped, and statistics
        // rebuilt from what is left. That leaves 101 at 1 and 102 at -1, the values from date 300
        // alone.
        repository.resetStatistics(true);
        repository.resetTestLogsBefore(200);
        repository.resetAnswersBefore(200);
        repository.recalculateStatistics();

        assertEquals(Arrays.asList(300L), repository.getTestLogDates());
        // Ordering by _id makes get(0) question 101 and get(1) question 102.
        List<Question> questions = repository.getQuestions("_id IN (101, 102)", null, "_id", null);
        assertEquals(1, questions.get(0).getIndex());
        assertEquals(-1, questions.get(1).getIndex());
        // Answers come back grouped by date; date 300 holds both questions and date 100 is gone.
        assertEquals(2, repository.getQuestionAnswersWhere("date IN (100,300)").get(300L).size());
        assertFalse(repository.getQuestionAnswersWhere("date IN (100,300)").containsKey(100L));
    }

    @Test
    public void syncPendingListsHoldOnlyPendingRecords() {
        // Of the two logs below, only the one with true, date 100, is expected in the sync list.
        FlagInfo flag = repository.getFlagInfoWhere("accepted_id = 'AT-01'").get("AT-01");
        repository.updateFlag(flag.getLocalId(), true, 100, true);
        repository.insertTestLog(100, 60, false, 50.0, 0, true);
        repository.insertTestLog(200, 60, false, 50.0, 0, false);
        // The last argument true queues adi for sync; allHPT is not queued but still counts for
        // hasPurchase.
        repository.insertPurchase("adi", "GPA.1", "user", true);
        repository.insertPurchase("allHPT", "GPA.2", "user", false);

        assertEquals(Arrays.asList("AT-01"), new ArrayList<>(repository.getFlagInfoToSync().keySet()));
        assertEquals(100, repository.getTestLogsToSync().get(0).getDate());
        assertEquals(1, repository.getTestLogsToSync().size());
        assertEquals("adi", repository.getPurchasesToSync().get(0).getName());
        assertTrue(repository.hasPurchase("allHPT"));

        repository.setFlagSyncPending(flag.getLocalId(), false);
        repository.setTestLogSyncPending(repository.getTestLogsToSync().get(0).getLocalId(), false);
        repository.setPurchaseSyncPending(repository.getPurchasesToSync().get(0).getLocalId(), false);
        assertTrue(repository.getFlagInfoToSync().isEmpty());
        assertTrue(repository.getTestLogsToSync().isEmpty());
        assertTrue(repository.getPurchasesToSync().isEmpty());
    }

    @Test
    public void whereAndOrderClausesAreUsedAsGiven() {
        // The CASE expression is passed through as the order clause, so rows come back as 301,
        // 101, 201 rather than by id.
        List<Question> questions = repository.getQuestions("_id IN (101, 201, 301)", null,
                "CASE _id WHEN 301 THEN 0 WHEN 101 THEN 1 WHEN 201 THEN 2 END", null);
        assertEquals(301, questions.get(0).getId());
        assertEquals(101, questions.get(1).getId());
        assertEquals(201, questions.get(2).getId());
        // XX-99 matches no flag, so the IN clause yields only AL-01.
        assertEquals(1, repository.getFlagInfoWhere("accepted_id IN ('AL-01','XX-99')").size());
        assertEquals(4, repository.getBandsCount());
    }
}
