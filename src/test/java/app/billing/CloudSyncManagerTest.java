/*
 * Robolectric tests that drive CloudSyncManager against a Firestore instance and the local
 * QuestionRepository. The main looper is idled after each write or listen so that callbacks run
 * before the assertions. Each test signs in a new uid, so its per-user documents start empty. The
 * tests cover the sharing link, merging remote settings, flags, test logs and purchases into local
 * state, uploading pending records, failure handling, and the app starting uploads on its own.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.AppUtils;
import com.lanrizo.theorytest.questions.QuestionsActivity;
import com.lanrizo.theorytest.startscreen.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.FlagInfo;
import data.QuestionRepository;
import model.Question;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncManagerTest {
    /**
     * Static so the count survives across test instances; JUnit builds a new instance per test,
     * and this is what keeps each uid distinct.
     */
    private static int users;
    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private final QuestionRepository repository = QuestionRepository.getInstance(context);
    private final SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    private String uid;
    /**
     * Counts calls of the listener passed to startListening.
     */
    private int callbacks;

    @Before
    public void signIn() {
        uid = "sync-user-" + (++users);
        FirebaseAuth.getInstance().signIn(new FirebaseUser(uid, false, true));
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        firestore.setWriteFailure(null);
    }

    private DocumentReference app() {
        // The per-user document under which the settings fields and the FlagInfo and TestLogs
        // subcollections are kept.
        return firestore.collection("users").document(uid).collection("apps").document("ttUK");
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value; an odd count would fail on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void write(DocumentReference document, Map<String, Object> data) {
        // Merges rather than replaces, so later writes to the same document keep earlier fields;
        // idling delivers the change to any listener.
        document.set(data, SetOptions.merge());
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Object> read(DocumentReference document) {
        Map<String, Object>[] data = new Map[1];
        // The one-element array lets the lambda store the snapshot data; the listener fires when
        // the looper idles, and removing it afterwards stops later writes from overwriting the
        // result.
        ListenerRegistration registration = document.addSnapshotListener((snapshot, error) -> data[0] = snapshot.getData());
        ShadowLooper.idleMainLooper();
        registration.remove();
        return data[0];
    }

    private CloudSyncManager listening() {
        CloudSyncManager sync = new CloudSyncManager(context, firestore);
        // Idling after startListening lets the initial snapshots reach the manager before the test
        // checks local state.
        sync.startListening(() -> callbacks++);
        ShadowLooper.idleMainLooper();
        return sync;
    }

    private void flag(String acceptedId, boolean flagged, long date, boolean pending) {
        // Looks the row up by accepted id to get the local id that updateFlag needs.
        FlagInfo flag = repository.getFlagInfoWhere("accepted_id = '" + acceptedId + "'").get(acceptedId);
        repository.updateFlag(flag.getLocalId(), flagged, date, pending);
    }

    private boolean flagged(String acceptedId) {
        return repository.getFlagInfoWhere("accepted_id = '" + acceptedId + "'").get(acceptedId).isFlagged();
    }

    @Test
    public void sharingLinkIsBuiltForASignedInUserOnly() {
        // Starting with the upload mark false shows that building the link sets it back to true.
        prefs.edit().putBoolean("app_settings_need_upload", false).commit();
        new CloudSyncManager(context, firestore);
        ShadowLooper.idleMainLooper();
        String link = prefs.getString("sharing_url", null);
        assertTrue(link.startsWith("https://app-links.example/adi/"));
        assertTrue(prefs.getBoolean("app_settings_need_upload", false));

        signIn();
        new CloudSyncManager(context, firestore);
        ShadowLooper.idleMainLooper();
        // Signing in again takes a new uid, and the link changes with it.
        assertNotEquals(link, prefs.getString("sharing_url", null));

        FirebaseAuth.getInstance().signOut();
        prefs.edit().remove("sharing_url").commit();
        // Signed out, a new manager leaves the removed link absent.
        new CloudSyncManager(context, firestore);
        ShadowLooper.idleMainLooper();
        assertNull(prefs.getString("sharing_url", null));
    }

    @Test
    public void remoteSettingsApplyNewerValuesAndRewardsOnceThenUpload() {
        // Local resets at 1000 and remote resets at 2000: records dated 500 fall before the newer
        // remote reset and must go, while those dated 3000 must survive.
        prefs.edit().putLong("statistics_last_reset_time", 1000).putLong("flags_last_reset_time", 1000).commit();
        repository.insertTestLog(500, 60, false, 100.0, 0, false);
        repository.insertTestLog(3000, 60, false, 100.0, 0, false);
        repository.insertQuestionAnswers(Collections.singletonMap("101", 1L), 500);
        repository.insertQuestionAnswers(Collections.singletonMap("102", 1L), 3000);
        flag("AL-01", true, 500, false);
        flag("AL-02", true, 3000, false);
        write(app(), map("referralCount", 2L, "adi", map("lastReset", 2000L, "lastFlagReset", 2000L,
                "sharingURL", "https://app-links.example/adi/remote"), "fbLike", true, "fbShare", true, "rated", false,
                "newsletter", true, "maxV", 3L));

        // Expected once listening: the referral count 2 is recorded as applied, the 500 log and
        // the 500 flag are cleared, and the remote link replaces the local one. True rewards set
        // their done keys, rated false leaves rate_done unset, and maxV lands in
        // max_firestore_version.
        listening();
        assertEquals(2, prefs.getLong("referral_rewards_applied", 0));
        assertEquals(Collections.singletonList(3000L), repository.getTestLogDates());
        List<Question> questions = repository.getQuestions("_id IN (101,102)", null, "_id", null);
        // Question 101 loses its only answer, dated 500, so its index falls to 0; question 102
        // keeps its 3000 answer.
        assertEquals(0, questions.get(0).getIndex());
        assertEquals(1, questions.get(1).getIndex());
        assertFalse(flagged("AL-01"));
        assertTrue(flagged("AL-02"));
        assertEquals("https://app-links.example/adi/remote", prefs.getString("sharing_url", null));
        assertTrue(prefs.getBoolean("like_us_on_facebook_done", false) && prefs.getBoolean("sharing_on_twitter_done", false));
        assertFalse(prefs.contains("rate_done"));
        assertEquals(3, prefs.getInt("max_firestore_version", 0));
        // The local settings went back up, with the rewards under the keys they were taken from.
        assertFalse(prefs.getBoolean("app_settings_need_upload", true));
        assertEquals(true, read(app()).get("newsletter"));

        // A remote reset older than the 2000 already applied is ignored.
        write(app(), map("adi", map("lastReset", 1500L)));
        assertEquals(2000, prefs.getLong("statistics_last_reset_time", 0));
    }

    @Test
    public void remoteFlagsOfThisDatabaseUpdateOlderLocalFlags() {
        // The local AT-01 flag at 5000 is newer than the remote one at 4000, so it stays flagged;
        // AL-02 belongs to another db and is skipped.
        flag("AT-01", true, 5000, false);
        write(app().collection("FlagInfo").document("AL-01"), map("flagged", true, "date", 200L, "db", "adi", "v", 1));
        write(app().collection("FlagInfo").document("AT-01"), map("flagged", false, "date", 4000L, "db", "adi", "v", 1));
        write(app().collection("FlagInfo").document("AL-02"), map("flagged", true, "date", 300L, "db", "car", "v", 1));

        listening();
        assertTrue(flagged("AL-01"));
        assertTrue(flagged("AT-01"));
        assertFalse(flagged("AL-02"));
    }

    private Map<String, Object> testLog(String questionId, long mark) {
        return map("duration", 60L, "isMock", false, "result", 100.0, "vehicleIndex", 0L, "db", "adi", "v", 1,
                "questions", map(questionId, mark));
    }

    @Test
    public void remoteTestLogsAreAddedOnceAndReported() {
        // A local log at 8000 already exists, so the remote 8000 log is skipped along with its
        // answers, while the 7000 log is added and sets question 101's index to 1.
        repository.insertTestLog(8000, 60, false, 0.0, 0, false);
        write(app().collection("TestLogs").document("7000"), testLog("101", 1L));
        write(app().collection("TestLogs").document("8000"), testLog("102", -1L));

        listening();
        assertEquals(Arrays.asList(7000L, 8000L), repository.getTestLogDates());
        assertNull(repository.getQuestionAnswersWhere("date IN (8000)").get(8000L));
        assertEquals(1, repository.getQuestions("_id = 101", null, null, null).get(0).getIndex());
        assertEquals(1, callbacks);

        // A changed log is not added again; the snapshot is still reported.
        write(app().collection("TestLogs").document("7000"), testLog("101", -1L));
        assertEquals(1, repository.getQuestionAnswersWhere("date IN (7000)").get(7000L).size());
        assertEquals(2, callbacks);
    }

    @Test
    public void remotePurchasesAreStoredOnceAndUnlockAllClips() {
        listening();
        // Only the purchase whose user field matches this uid is stored, under the order id that
        // follows the google_ prefix.
        write(firestore.collection("purchases").document("allHPT_google_GPA.1"), map("name", "allHPT", "uniqueID", "google_GPA.1", "user", uid));
        write(firestore.collection("purchases").document("allHPT_google_GPA.9"), map("name", "allHPT", "uniqueID", "google_GPA.9", "user", "someone-else"));
        write(app(), map("referralCount", 0L));

        assertEquals(1, DatabaseUtils.queryNumEntries(repository.getReadableDatabase(), "purchases", "order_id = 'GPA.1'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(repository.getReadableDatabase(), "purchases"));
        assertTrue(context.getSharedPreferences("stats", Context.MODE_PRIVATE).getBoolean("all_hpt_unlocked", false));
    }

    private void pendingRecords() {
        // Every record is written with its pending mark set, so the sync sees one flag, one test
        // log and one purchase to upload.
        flag("AL-01", true, 10, true);
        repository.insertTestLog(9000, 60, false, 100.0, 0, true);
        repository.insertQuestionAnswers(Collections.singletonMap("101", 1L), 9000);
        repository.insertPurchase("adi", "GPA.3/1", uid, true);
    }

    private boolean nothingPending() {
        return repository.getFlagInfoToSync().isEmpty() && repository.getTestLogsToSync().isEmpty()
                && repository.getPurchasesToSync().isEmpty();
    }

    @Test
    public void syncAllUploadsPendingRecordsAndClearsTheirMarks() {
        pendingRecords();
        new CloudSyncManager(context, firestore).syncAll();
        ShadowLooper.idleMainLooper();

        assertEquals(1L, read(app()).get("maxV"));
        // The uploaded flag carries the database name and version 1 beside its state and date.
        assertEquals(map("flagged", true, "date", 10L, "db", "adi", "v", 1L), read(app().collection("FlagInfo").document("AL-01")));
        assertEquals(map("101", 1L), read(app().collection("TestLogs").document("9000")).get("questions"));
        // In the document name the slash of the order id is spelled out and the prefix becomes
        // googlemod, while the uniqueID field keeps the slash.
        assertEquals(map("name", "adi", "uniqueID", "google_GPA.3/1", "user", uid),
                read(firestore.collection("purchases").document("adi_googlemod_GPA.3_slash_1")));
        assertTrue(nothingPending());
        // The settings upload mark is cleared along with the records.
        assertFalse(prefs.getBoolean("app_settings_need_upload", true));
    }

    @Test
    public void refusedUploadsAreDroppedButOtherFailuresStayPending() {
        pendingRecords();
        // An UNAVAILABLE failure keeps the record pending; the PERMISSION_DENIED failure below
        // drops every pending record.
        firestore.setWriteFailure(FirebaseFirestoreException.Code.UNAVAILABLE);
        new CloudSyncManager(context, firestore).syncAll();
        ShadowLooper.idleMainLooper();
        assertEquals(1, repository.getTestLogsToSync().size());

        firestore.setWriteFailure(FirebaseFirestoreException.Code.PERMISSION_DENIED);
        new CloudSyncManager(context, firestore).syncAll();
        ShadowLooper.idleMainLooper();
        assertTrue(nothingPending());

        // An anonymous user uploads nothing.
        firestore.setWriteFailure(null);
        FirebaseAuth.getInstance().signIn(new FirebaseUser("anonymous-" + uid, true, false));
        repository.insertTestLog(9500, 60, false, 100.0, 0, true);
        new CloudSyncManager(context, firestore).syncAll();
        ShadowLooper.idleMainLooper();
        assertEquals(1, repository.getTestLogsToSync().size());
    }

    @Test
    public void theAppStartsTheUploadsForASignedInUser() {
        assertTrue(AppUtils.isCloudSyncAvailable());
        repository.insertTestLog(9900, 60, false, 100.0, 0, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity with a signed-in user uploads the pending 9900 log without any
        // sync call from the test.
        ShadowLooper.idleMainLooper();
        assertTrue(repository.getTestLogsToSync().isEmpty());
        assertEquals(60L, read(app().collection("TestLogs").document("9900")).get("duration"));

        // A finished test goes up at once.
        QuestionsActivity test = Robolectric.buildActivity(QuestionsActivity.class, QuestionsActivity.createIntent(
                Robolectric.buildActivity(Activity.class).get(), new long[]{101, -1}, 0, 20, false)).setup().get();
        ShadowLooper.idleMainLooper();
        // Pressing next finishes the test; the log it writes goes up with question 101 at mark 0.
        test.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(repository.getTestLogsToSync().isEmpty());
        // The new log is second in the date list, after the 9900 one.
        assertEquals(map("101", 0L), read(app().collection("TestLogs").document(String.valueOf(repository.getTestLogDates().get(1)))).get("questions"));

        FirebaseAuth.getInstance().signOut();
        assertFalse(AppUtils.isCloudSyncAvailable());
    }
}
