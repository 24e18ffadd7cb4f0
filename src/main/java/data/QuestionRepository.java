/*
 * Wraps one SQLite database and a separate question_repository preferences file that holds the
 * access, lock and reset flags. The database is created on first open with seven tables and filled
 * from the bundled JSON bank in the same step. Callers get the one instance through getInstance.
 * Practice code reads topics and questions from it, while answer history and each question's
 * streak in questions.idx are written through insertQuestionAnswers and setQuestionIndex. Sync
 * code reads rows with sync_pending = 1 and clears that mark per row id. Flag rows carry a date,
 * so a local change and a remote reset can be ordered by time.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.questions.QuestionFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.TopicItem;
import model.Answer;
import model.Question;

/**
 * The local store of the app: the question bank, flags, answer history, test logs and purchases,
 * in SQLite. The bank is loaded from res/raw/question_bank.json when the database is created.
 * Where and order clauses that callers build are used as given.
 */
public class QuestionRepository extends SQLiteOpenHelper {
    /** The group id under which the practice list selects the flagged questions. */
    public static final long FLAGGED_GROUP_ID = 0;

    /**
     * These keys live in the preferences file rather than in SQLite, so deleting table rows leaves
     * them as they are. Each one reads as false when absent.
     */
    private static final String KEY_FULL_ACCESS = "full_access";
    private static final String KEY_CONTENT_LOCKED = "content_locked";
    private static final String KEY_RESET_PENDING = "reset_pending";

    /**
     * Replaced only when a different application context is passed. It is only read and written
     * inside the synchronized getInstance.
     */
    private static QuestionRepository instance;

    private final Context context;
    private final SharedPreferences state;

    private QuestionRepository(Context context) {
        // Database version 1. onUpgrade does nothing, so raising this number would keep the old
        // tables and rows unchanged.
        super(context, "questions.db", null, 1);
        this.context = context;
        this.state = context.getSharedPreferences("question_repository", Context.MODE_PRIVATE);
    }

    /** One repository per application. */
    public static synchronized QuestionRepository getInstance(Context context) {
        // Comparing application contexts ties the instance to the process-wide context, never to
        // the calling activity, which could otherwise be held after it is destroyed.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            // The previous helper is closed before it is dropped, so its open database connection
            // is not left behind.
            if (instance != null) {
                instance.close();
            }
            instance = new QuestionRepository(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction on the first getReadableDatabase or
        // getWritableDatabase call. If the bank load below throws, the tables are rolled back with
        // it, and the next open tries again.
        db.execSQL("CREATE TABLE topics (_id INTEGER PRIMARY KEY, name TEXT NOT NULL,"
                + " is_primary INTEGER NOT NULL, premium INTEGER NOT NULL)");
        // idx holds the question's streak. It starts at 0, and getSelectedQuestionIds orders by it
        // while getTopicItems counts the rows above 0 as progress.
        db.execSQL("CREATE TABLE questions (_id INTEGER PRIMARY KEY, topic_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, text TEXT, image_name TEXT, explanation TEXT,"
                + " dvsa_explanation TEXT, band INTEGER NOT NULL, base_id INTEGER NOT NULL,"
                + " label_visible INTEGER NOT NULL, idx INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE answers (_id INTEGER PRIMARY KEY, question_id INTEGER NOT NULL,"
                + " text TEXT, image_name TEXT, correct INTEGER NOT NULL)");
        // Every question gets exactly one flag row while the bank loads, and later code only
        // updates them. Because accepted_id is UNIQUE, two questions with the same name make the
        // load throw.
        db.execSQL("CREATE TABLE flags (_id INTEGER PRIMARY KEY, question_id INTEGER NOT NULL,"
                + " accepted_id TEXT NOT NULL UNIQUE, flagged INTEGER NOT NULL DEFAULT 0,"
                + " date INTEGER NOT NULL DEFAULT 0, sync_pending INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE answer_history (_id INTEGER PRIMARY KEY,"
                + " question_id INTEGER NOT NULL, answer INTEGER NOT NULL, date INTEGER NOT NULL)");
        // Because date is UNIQUE, the date identifies a test log, and insertTestLog depends on it
        // to refuse a second log with the same date.
        db.execSQL("CREATE TABLE test_logs (_id INTEGER PRIMARY KEY, date INTEGER NOT NULL UNIQUE,"
                + " duration INTEGER NOT NULL, is_mock INTEGER NOT NULL, result REAL NOT NULL,"
                + " vehicle_index INTEGER NOT NULL, sync_pending INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE purchases (_id INTEGER PRIMARY KEY, name TEXT NOT NULL,"
                + " order_id TEXT, user_id TEXT, sync_pending INTEGER NOT NULL)");
        try {
            loadBank(db, new JSONObject(readBank()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The question bank cannot be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the whole raw resource in 8 KB chunks and decodes the bytes as UTF-8 once at the end,
     * so a multi-byte character split across two chunks still decodes intact.
     */
    private String readBank() throws IOException {
        try (InputStream in = context.getResources().openRawResource(R.raw.question_bank)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Answer ids are the question id times ten plus the answer's position from 1, so a question
     * holds at most nine answers.
     */
    private static void loadBank(SQLiteDatabase db, JSONObject bank) throws JSONException {
        // Topic, question and answer ids come from the JSON as given. A repeated id, or any
        // required key that is missing, throws, which aborts the whole database creation.
        JSONArray topics = bank.getJSONArray("topics");
        for (int t = 0; t < topics.length(); t++) {
            JSONObject topic = topics.getJSONObject(t);
            ContentValues tv = new ContentValues();
            tv.put("_id", topic.getLong("id"));
            tv.put("name", topic.getString("name"));
            tv.put("is_primary", topic.getBoolean("primary") ? 1 : 0);
            tv.put("premium", topic.getBoolean("premium") ? 1 : 0);
            db.insertOrThrow("topics", null, tv);
            JSONArray questions = topic.getJSONArray("questions");
            for (int q = 0; q < questions.length(); q++) {
                JSONObject question = questions.getJSONObject(q);
                long id = question.getLong("id");
                ContentValues qv = new ContentValues();
                qv.put("_id", id);
                // The question's topic is its enclosing topic in the JSON, not a field of the
                // question.
                qv.put("topic_id", topic.getLong("id"));
                qv.put("name", question.getString("name"));
                qv.put("text", question.getString("text"));
                // optString with a null fallback stores SQL NULL when the question has no image.
                qv.put("image_name", question.optString("image", null));
                qv.put("explanation", question.getString("explanation"));
                qv.put("dvsa_explanation", question.getString("dvsa"));
                qv.put("band", question.getInt("band"));
                // A question without a base entry uses its own id, so base_id is never null.
                qv.put("base_id", question.optLong("base", id));
                // A missing label entry reads as false, and so does a missing correct entry on an
                // answer below.
                qv.put("label_visible", question.optBoolean("label") ? 1 : 0);
                db.insertOrThrow("questions", null, qv);
                ContentValues fv = new ContentValues();
                fv.put("question_id", id);
                // The flag's cross-device id is the question name. The flag starts unflagged with
                // date 0 and nothing pending.
                fv.put("accepted_id", question.getString("name"));
                db.insertOrThrow("flags", null, fv);
                JSONArray answers = question.getJSONArray("answers");
                for (int a = 0; a < answers.length(); a++) {
                    JSONObject answer = answers.getJSONObject(a);
                    ContentValues av = new ContentValues();
                    // For question 42, the answers at positions 0, 1 and 2 get ids 421, 422 and
                    // 423. getQuestions orders by _id, so answers come back in the bank's order.
                    av.put("_id", id * 10 + a + 1);
                    av.put("question_id", id);
                    av.put("text", answer.optString("text", null));
                    av.put("image_name", answer.optString("image", null));
                    av.put("correct", answer.optBoolean("correct") ? 1 : 0);
                    db.insertOrThrow("answers", null, av);
                }
            }
        }
    }

    // ---- content lock ----

    /** Full access unlocks every topic; it also lifts a content lock. */
    public void setFullAccess(boolean fullAccess) {
        // commit writes synchronously, so both keys change in one step, and isContentUnlocked sees
        // the new state as soon as this returns.
        SharedPreferences.Editor editor = state.edit().putBoolean(KEY_FULL_ACCESS, fullAccess);
        if (fullAccess) {
            editor.putBoolean(KEY_CONTENT_LOCKED, false);
        }
        editor.commit();
    }

    /** Free mode is the opposite of full access. */
    public void setFreeMode(boolean freeMode) {
        // Unlike setFullAccess(true), this leaves the content lock as it was.
        state.edit().putBoolean(KEY_FULL_ACCESS, !freeMode).commit();
    }

    /** Locked content stays locked even with full access, until full access is given again. */
    public void setContentLocked(boolean locked) {
        state.edit().putBoolean(KEY_CONTENT_LOCKED, locked).commit();
    }

    /** True when no topic is locked. A fresh install is free. */
    public boolean isContentUnlocked() {
        // With full access true and the lock true, the result is false. Only full access true with
        // the lock false or absent unlocks.
        return state.getBoolean(KEY_FULL_ACCESS, false) && !state.getBoolean(KEY_CONTENT_LOCKED, false);
    }

    // ---- practice ----

    /**
     * The topics of the primary categories, or of the others when primaryCategoriesChosen is
     * false. A premium topic is locked unless the content is unlocked.
     */
    public List<TopicItem> getTopicItems(boolean primaryCategoriesChosen) {
        // Read once, so every item in the list is judged against the same state.
        boolean unlocked = isContentUnlocked();
        List<TopicItem> items = new ArrayList<>();
        // The LEFT JOIN keeps topics that have no questions. Their COUNT is 0, which the division
        // below guards against.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT t._id, t.name, t.premium,"
                        + " COUNT(q._id), SUM(CASE WHEN q.idx > 0 THEN 1 ELSE 0 END)"
                        + " FROM topics t LEFT JOIN questions q ON q.topic_id = t._id"
                        + " WHERE t.is_primary = ? GROUP BY t._id ORDER BY t._id",
                new String[]{primaryCategoriesChosen ? "1" : "0"})) {
            while (c.moveToNext()) {
                int count = c.getInt(3);
                // Progress is the whole percentage of the topic's questions with a streak above 0,
                // truncated. For example, 7 of 9 gives 700 / 9 = 77.
                int progress = count == 0 ? 0 : c.getInt(4) * 100 / count;
                // A topic is locked only when it is premium and the content is not unlocked.
                items.add(new TopicItem(c.getLong(0), c.getString(1), c.getInt(2) == 1 && !unlocked, progress));
            }
        }
        return items;
    }

    /** The questions of every unlocked topic, least known first. */
    public List<Long> getSelectedQuestionIds() {
        // Binding "1" makes the OR true for every row, so all topics qualify, while "0" keeps only
        // non-premium ones. Ordering by idx puts the lowest streaks first, and ties go by question
        // id.
        return queryIds("SELECT q._id FROM questions q JOIN topics t ON t._id = q.topic_id"
                + " WHERE t.premium = 0 OR ? ORDER BY q.idx, q._id", isContentUnlocked() ? "1" : "0");
    }

    /**
     * The questions of the given practice groups: topic ids, and FLAGGED_GROUP_ID for the flagged
     * questions.
     */
    public List<Long> getQuestionIdsForGroups(long[] groupIds) {
        // Groups are merged in the order given, and each id keeps its first position. A question
        // that is both flagged and in a chosen topic therefore appears once. contains is a linear
        // scan, so the cost grows with the square of the total count.
        List<Long> ids = new ArrayList<>();
        for (long groupId : groupIds) {
            List<Long> groupQuestions = groupId == FLAGGED_GROUP_ID
                    ? queryIds("SELECT question_id FROM flags WHERE flagged = 1 ORDER BY question_id")
                    : queryIds("SELECT _id FROM questions WHERE topic_id = ? ORDER BY _id", String.valueOf(groupId));
            for (Long id : groupQuestions) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * Reads column 0 of every row as a long. It is also used for dates, and for existence checks
     * through isEmpty.
     */
    private List<Long> queryIds(String sql, String... args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    public List<Question> getQuestions(String where, String[] whereArgs, String orderBy, String limit) {
        List<Question> questions = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // where, orderBy and limit are passed to query as written; only whereArgs are bound. The
        // flag comes from a correlated subquery, and since loadBank gives every question a flag
        // row, column 9 is 0 or 1.
        try (Cursor c = db.query("questions", new String[]{"_id", "base_id", "name", "text",
                        "image_name", "explanation", "dvsa_explanation", "band", "label_visible",
                        "(SELECT flagged FROM flags WHERE flags.question_id = questions._id)", "idx"},
                where, whereArgs, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                List<Answer> answers = new ArrayList<>();
                // This is one extra query per question row, run on the same database while the
                // outer cursor is still open.
                try (Cursor a = db.rawQuery("SELECT _id, text, image_name, correct FROM answers"
                        + " WHERE question_id = ? ORDER BY _id", new String[]{c.getString(0)})) {
                    while (a.moveToNext()) {
                        answers.add(new Answer(a.getLong(0), a.getString(1), a.getString(2), a.getInt(3) == 1));
                    }
                }
                // Cursor positions follow the column array above, with index 9 being the flag and
                // index 10 the streak.
                questions.add(new Question(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getInt(7), c.getInt(8) == 1,
                        c.getInt(9) == 1, c.getInt(10), answers));
            }
        }
        return questions;
    }

    public void setQuestionIndex(long questionId, int index) {
        ContentValues values = new ContentValues();
        values.put("idx", index);
        // An id that matches no question updates no row, and nothing is reported.
        getWritableDatabase().update("questions", values, "_id = ?", new String[]{String.valueOf(questionId)});
    }

    public int getBandsCount() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(DISTINCT band) FROM questions", null)) {
            // An empty bank gives 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // ---- statistics ----

    public void setResetPending(boolean pending) {
        state.edit().putBoolean(KEY_RESET_PENDING, pending).commit();
    }

    /** Sets every question's streak back to 0; clearPending also ends a pending reset. */
    public void resetStatistics(boolean clearPending) {
        // This starts no transaction of its own, so when called from recalculateStatistics it is
        // part of that transaction.
        ContentValues values = new ContentValues();
        values.put("idx", 0);
        getWritableDatabase().update("questions", values, null, null);
        if (clearPending) {
            setResetPending(false);
        }
    }

    /** Without a history every streak is back to 0, which ends a pending reset. */
    public void clearAnswerHistory() {
        // History is deleted first, and then streaks are zeroed and the pending reset cleared. The
        // two steps are not in one transaction.
        getWritableDatabase().delete("answer_history", null, null);
        resetStatistics(true);
    }

    public void clearTestResults() {
        getWritableDatabase().delete("test_logs", null, null);
    }

    public void resetTestLogsBefore(long time) {
        // The comparison is strict: a log whose date equals time is kept. The same holds for
        // resetAnswersBefore.
        getWritableDatabase().delete("test_logs", "date < ?", new String[]{String.valueOf(time)});
    }

    public void resetAnswersBefore(long time) {
        getWritableDatabase().delete("answer_history", "date < ?", new String[]{String.valueOf(time)});
    }

    /** Rebuilds every question's streak from the answer history, oldest first. */
    public void recalculateStatistics() {
        // Maps each question id to its streak so far. Questions absent from the history are zeroed
        // by resetStatistics below and are not set again.
        Map<Long, Integer> indexes = new HashMap<>();
        SQLiteDatabase db = getWritableDatabase();
        // Unattempted marks (0) are skipped. Ordering by date and then _id replays the answers of
        // one test in the order they were inserted.
        try (Cursor c = db.rawQuery("SELECT question_id, answer FROM answer_history"
                + " WHERE answer != 0 ORDER BY date, _id", null)) {
            while (c.moveToNext()) {
                Integer index = indexes.get(c.getLong(0));
                // Each mark is folded into the previous streak, starting from 0, through
                // QuestionFragment.computeNextIndex. Only a mark of 1 is passed as correct.
                indexes.put(c.getLong(0), QuestionFragment.computeNextIndex(index == null ? 0 : index, c.getLong(1) == 1));
            }
        }
        // The history is read before the transaction starts. The reset and all the writes then
        // share one transaction, so if any write fails the old streaks stay in place.
        db.beginTransaction();
        try {
            resetStatistics(false);
            for (Map.Entry<Long, Integer> entry : indexes.entrySet()) {
                setQuestionIndex(entry.getKey(), entry.getValue());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- flags ----

    public int getFlaggedCount() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM flags WHERE flagged = 1", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * Unflags every question and returns the time used, which is later than the last flag reset
     * stored in prefs, so a remote reset at that time is taken as newer.
     */
    public long clearFlags(SharedPreferences prefs) {
        // For example, with a stored last reset of 5000 and a clock of 4000, the result is 5001;
        // with a clock of 9000 it is 9000. Either way it is later than the stored reset. The time
        // is only returned, never stored into prefs here.
        long time = Math.max(System.currentTimeMillis(), prefs.getLong("flags_last_reset_time", 0) + 1);
        ContentValues values = new ContentValues();
        values.put("flagged", 0);
        values.put("date", time);
        values.put("sync_pending", 0);
        // Only rows that are currently flagged get the new date. Unflagged rows keep theirs.
        getWritableDatabase().update("flags", values, "flagged = 1", null);
        return time;
    }

    /** Applies a flag reset made elsewhere at time: flags set before it are cleared. */
    public void resetFlags(SharedPreferences prefs, long time) {
        ContentValues values = new ContentValues();
        values.put("flagged", 0);
        values.put("sync_pending", 0);
        // A flag whose date equals or follows time stays flagged. The prefs argument is not read.
        getWritableDatabase().update("flags", values, "flagged = 1 AND date < ?", new String[]{String.valueOf(time)});
    }

    public HashMap<String, FlagInfo> getFlagInfoWhere(String where, String... args) {
        HashMap<String, FlagInfo> result = new HashMap<>();
        // Results are keyed by accepted_id, which is unique in the table, so no row is lost to a
        // repeated key. A null where returns every flag.
        try (Cursor c = getReadableDatabase().query("flags", new String[]{"_id", "accepted_id", "flagged", "date"},
                where, args, null, null, null)) {
            while (c.moveToNext()) {
                result.put(c.getString(1), new FlagInfo(c.getLong(0), c.getString(1), c.getInt(2) == 1, c.getLong(3)));
            }
        }
        return result;
    }

    public void updateFlag(long localId, boolean flagged, long date, boolean syncPending) {
        ContentValues values = new ContentValues();
        values.put("flagged", flagged ? 1 : 0);
        values.put("date", date);
        values.put("sync_pending", syncPending ? 1 : 0);
        // The stored date is overwritten without being compared, so choosing the newer change is
        // left to the caller.
        getWritableDatabase().update("flags", values, "_id = ?", new String[]{String.valueOf(localId)});
    }

    public HashMap<String, FlagInfo> getFlagInfoToSync() {
        return getFlagInfoWhere("sync_pending = 1");
    }

    public void setFlagSyncPending(long localId, boolean pending) {
        setSyncPending("flags", localId, pending);
    }

    /**
     * table goes into the SQL as is. Only the three fixed table names are passed in this class.
     */
    private void setSyncPending(String table, long localId, boolean pending) {
        ContentValues values = new ContentValues();
        values.put("sync_pending", pending ? 1 : 0);
        getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(localId)});
    }

    // ---- test logs and answers ----

    public List<Long> getTestLogDates() {
        return queryIds("SELECT date FROM test_logs ORDER BY date");
    }

    /** Returns the new row id, or -1 when a test log with that date is already held. */
    public long insertTestLog(long date, long duration, boolean isMock, double result, long vehicleIndex, boolean syncPending) {
        // The check and the insert are separate steps. If a log with the same date appears in
        // between, the UNIQUE date column rejects it, and insert also returns -1.
        if (!queryIds("SELECT _id FROM test_logs WHERE date = ?", String.valueOf(date)).isEmpty()) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("duration", duration);
        values.put("is_mock", isMock ? 1 : 0);
        values.put("result", result);
        values.put("vehicle_index", vehicleIndex);
        values.put("sync_pending", syncPending ? 1 : 0);
        return getWritableDatabase().insert("test_logs", null, values);
    }

    /** questionAnswers maps question ids (as text or numbers) to marks. */
    public void insertQuestionAnswers(Map questionAnswers, long date) {
        SQLiteDatabase db = getWritableDatabase();
        // The whole map goes in as one transaction. A key that is not a number, or a value that is
        // not a Number, throws, and endTransaction then rolls back every row of the call.
        db.beginTransaction();
        try {
            for (Object o : questionAnswers.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                ContentValues values = new ContentValues();
                // Keys pass through toString, so both "12" and 12L become 12.
                values.put("question_id", Long.parseLong(entry.getKey().toString()));
                values.put("answer", ((Number) entry.getValue()).longValue());
                // Every row of one call shares this date, which is how getQuestionAnswersWhere
                // later regroups them as one test.
                values.put("date", date);
                db.insert("answer_history", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<TestLogRecord> getTestLogsToSync() {
        List<TestLogRecord> records = new ArrayList<>();
        // Logs are returned oldest first. The returned _id is what setTestLogSyncPending takes
        // after upload.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, date, duration, is_mock, result,"
                + " vehicle_index FROM test_logs WHERE sync_pending = 1 ORDER BY date", null)) {
            while (c.moveToNext()) {
                records.add(new TestLogRecord(c.getLong(0), c.getLong(1), c.getLong(2), c.getInt(3) == 1,
                        c.getDouble(4), c.getLong(5)));
            }
        }
        return records;
    }

    public void setTestLogSyncPending(long localId, boolean pending) {
        setSyncPending("test_logs", localId, pending);
    }

    /** The answers of the matching history rows, by date. */
    public HashMap<Long, List<QuestionAnswer>> getQuestionAnswersWhere(String where) {
        HashMap<Long, List<QuestionAnswer>> result = new HashMap<>();
        // where is used as given with no arguments bound. Rows come in _id order, so each date's
        // list keeps the order its answers were inserted.
        try (Cursor c = getReadableDatabase().query("answer_history", new String[]{"date", "question_id", "answer"},
                where, null, null, null, "_id")) {
            while (c.moveToNext()) {
                List<QuestionAnswer> answers = result.get(c.getLong(0));
                if (answers == null) {
                    answers = new ArrayList<>();
                    result.put(c.getLong(0), answers);
                }
                answers.add(new QuestionAnswer(c.getString(1), c.getLong(2)));
            }
        }
        return result;
    }

    // ---- purchases ----

    public boolean hasPurchase(String name) {
        // Any row with that name counts, whatever its user or sync state.
        return !queryIds("SELECT _id FROM purchases WHERE name = ?", name).isEmpty();
    }

    public void insertPurchase(String name, String orderId, String userId, boolean syncPending) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("order_id", orderId);
        values.put("user_id", userId);
        values.put("sync_pending", syncPending ? 1 : 0);
        // Only _id is unique in purchases, so nothing here stops a second row with the same name.
        getWritableDatabase().insertOrThrow("purchases", null, values);
    }

    public List<PurchaseRecord> getPurchasesToSync() {
        List<PurchaseRecord> records = new ArrayList<>();
        // Rows are returned in insertion order.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, name, order_id FROM purchases"
                + " WHERE sync_pending = 1 ORDER BY _id", null)) {
            while (c.moveToNext()) {
                records.add(new PurchaseRecord(c.getLong(0), c.getString(1), c.getString(2)));
            }
        }
        return records;
    }

    public void setPurchaseSyncPending(long localId, boolean pending) {
        setSyncPending("purchases", localId, pending);
    }
}
