/*
 * Runs a practice test over a slice of question ids. onCreate loads the questions in the order of
 * the ids, and the fragment on screen reports answers, results and index changes through the
 * Listener callbacks, which fill maps keyed by question id. The next button, or the fragment,
 * moves the test on through onNextQuestion. After the last question, finishTest stores the log and
 * answers, uploads them when cloud sync is available and hands the maps to ResultsActivity. The
 * position, start time and maps survive recreation through the saved state.
 */
package com.lanrizo.theorytest.questions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.billing.CloudSyncManager;
import data.FlagInfo;
import data.QuestionRepository;
import model.Answer;
import model.Question;

/**
 * A practice test: the given questions one at a time. At the end the test and its answers are
 * recorded and the results shown.
 */
public class QuestionsActivity extends AppCompatActivity implements QuestionFragment.Listener {
    public static final String KEY_SHOW_RESULTS_INSTANTLY = "show_results_instantly";
    private static final String EXTRA_QUESTION_IDS = "question_ids";
    private static final String EXTRA_START = "start";
    private static final String EXTRA_COUNT = "count";
    private static final String EXTRA_TUTORIAL = "tutorial_mode";
    /**
     * Set as the result when the ids yield no question, so the caller can tell the test never ran.
     */
    private static final int RESULT_CODE_NO_QUESTIONS = 108;
    private static final long VEHICLE_INDEX = 0;

    private QuestionRepository repository;
    private List<Question> questions;
    private int current;
    private long startTime;
    private boolean showResultsInstantly;
    /**
     * Holds a value per question id, 0 until onResultSaved stores the fragment's value; finishTest
     * counts only 1 as correct.
     */
    private HashMap<Long, Integer> marks;
    /**
     * Holds the answer ids last clicked for each question id; a question has no entry until its
     * first change.
     */
    private HashMap<Long, List<Long>> clickedIds;
    /**
     * Holds 1 for a question whose index was 0 when the test began and 0 for the rest, and is
     * passed to the results unchanged.
     */
    private HashMap<Long, Integer> shownFirstTime;

    /** Shows count questions of questionIds from position start on. */
    public static Intent createIntent(Activity activity, long[] questionIds, int start, int count, boolean tutorial) {
        return new Intent(activity, QuestionsActivity.class)
                .putExtra(EXTRA_QUESTION_IDS, questionIds)
                .putExtra(EXTRA_START, start)
                .putExtra(EXTRA_COUNT, count)
                .putExtra(EXTRA_TUTORIAL, tutorial);
    }

    /**
     * Builds an IN list of the ids, so [7, 3] gives "_id IN (7,3)".
     */
    private static String whereClause(List<Long> ids) {
        StringBuilder sb = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(ids.get(i));
        }
        return sb.append(")").toString();
    }

    /**
     * Maps each id to its place in the list so that sorting keeps the list's order; [7, 3] gives
     * "CASE _id WHEN 7 THEN 0 WHEN 3 THEN 1 END", which puts 7 first.
     */
    private static String orderClause(List<Long> ids) {
        StringBuilder sb = new StringBuilder("CASE _id");
        for (int i = 0; i < ids.size(); i++) {
            sb.append(" WHEN ").append(ids.get(i)).append(" THEN ").append(i);
        }
        return sb.append(" END").toString();
    }

    private static List<Long> idsOf(List<Question> questions) {
        List<Long> ids = new ArrayList<>();
        for (Question question : questions) {
            ids.add(question.getId());
        }
        return ids;
    }

    /** Selects exactly these questions. */
    public static String buildWhereClause(List<Question> questions) {
        // finishTest passes this and buildOrderByClause to the results screen so that it can
        // reload the same questions in the same order.
        return whereClause(idsOf(questions));
    }

    /** Keeps the questions in the order of the list. */
    public static String buildOrderByClause(List<Question> questions) {
        return orderClause(idsOf(questions));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        repository = QuestionRepository.getInstance(this);
        SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        showResultsInstantly = prefs.getBoolean(KEY_SHOW_RESULTS_INSTANTLY, true);

        List<Long> ids = new ArrayList<>();
        for (long id : getIntent().getLongArrayExtra(EXTRA_QUESTION_IDS)) {
            ids.add(id);
        }
        // The last argument is the text start,count; start 0 and count 12 give "0,12", so only
        // that slice of the ordered questions is loaded.
        questions = repository.getQuestions(whereClause(ids), null, orderClause(ids),
                getIntent().getIntExtra(EXTRA_START, 0) + "," + getIntent().getIntExtra(EXTRA_COUNT, 0));
        if (questions.isEmpty()) {
            setResult(RESULT_CODE_NO_QUESTIONS);
            finish();
            return;
        }
        // An opened test lets the practice list ask for a review.
        prefs.edit().putBoolean("test_was_opened", true).apply();

        // After recreation the fragment manager restores the question fragment, so only the state
        // is read back and showQuestion is not called.
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt("current");
            startTime = savedInstanceState.getLong("start_time");
            marks = (HashMap<Long, Integer>) savedInstanceState.getSerializable("marks");
            clickedIds = (HashMap<Long, List<Long>>) savedInstanceState.getSerializable("clicked_ids");
            shownFirstTime = (HashMap<Long, Integer>) savedInstanceState.getSerializable("shown_first_time");
        } else {
            startTime = System.currentTimeMillis();
            marks = new HashMap<>();
            clickedIds = new HashMap<>();
            shownFirstTime = new HashMap<>();
            // A question with a streak of 0 has never been answered.
            for (Question question : questions) {
                marks.put(question.getId(), 0);
                shownFirstTime.put(question.getId(), question.getIndex() == 0 ? 1 : 0);
            }
            showQuestion();
        }
        // Runs on both paths, so the position text and the menu match the current question,
        // restored or new.
        updatePosition();

        findViewById(R.id.explanation_button).setOnClickListener(v -> currentFragment().highlightExplanation());
        // The scroll gets an empty callback because nothing follows it here.
        findViewById(R.id.correct_answer_button).setOnClickListener(v ->
                currentFragment().scrollToCorrectAnswer(() -> { }));
        findViewById(R.id.next_button).setOnClickListener(v -> {
            Question question = questions.get(current);
            // Goes through the same check as a call from the fragment.
            onNextQuestion(question.getId(), question.getName());
        });
    }

    private QuestionFragment currentFragment() {
        // This is the fragment showQuestion put in question_container, or the one restored there.
        return (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.question_container);
    }

    private void showQuestion() {
        Question question = questions.get(current);
        // The answers clicked earlier go to the new fragment so that its choices appear again; a
        // question never answered gets null.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.question_container,
                        QuestionFragment.newInstance(question, clickedIds.get(question.getId()), showResultsInstantly))
                .commit();
    }

    private void updatePosition() {
        ((TextView) findViewById(R.id.question_position_textview))
                .setText("Question " + (current + 1) + " of " + questions.size());
        // The flag item's state depends on the current question, so the menu is prepared again.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.questions_menu, menu);
        // A test without questions ends at once and shows no menu.
        return !questions.isEmpty();
    }

    /** The flag item shows whether the question on screen is flagged. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean flagged = currentFlag().isFlagged();
        menu.findItem(R.id.flag_item).setChecked(flagged).setTitle(flagged ? "Unflag" : "Flag");
        return true;
    }

    /** Flags or unflags the question on screen; a signed-in user's change goes up at once. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.flag_item) {
            return super.onOptionsItemSelected(item);
        }
        FlagInfo flag = currentFlag();
        // The flag is flipped and stamped with the current time, then the menu is redrawn to show
        // the new state.
        repository.updateFlag(flag.getLocalId(), !flag.isFlagged(), System.currentTimeMillis(), true);
        invalidateOptionsMenu();
        if (AppUtils.isCloudSyncAvailable()) {
            new CloudSyncManager(this, FirebaseFirestore.getInstance()).uploadFlagInfo(FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        return true;
    }

    private FlagInfo currentFlag() {
        // Looks the flag up by the current question's id and takes the first entry of the returned
        // map.
        return repository.getFlagInfoWhere("question_id = ?", String.valueOf(questions.get(current).getId())).values().iterator().next();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", current);
        outState.putLong("start_time", startTime);
        outState.putSerializable("marks", marks);
        outState.putSerializable("clicked_ids", clickedIds);
        outState.putSerializable("shown_first_time", shownFirstTime);
    }

    @Override
    public void onNextQuestion(long questionId, String questionNumber) {
        // A call for a question that is not on screen is dropped, so a late call from a replaced
        // fragment, or a second tap, cannot skip a question or finish the test twice.
        if (isFinishing() || questions.get(current).getId() != questionId) {
            return;
        }
        if (current < questions.size() - 1) {
            current++;
            showQuestion();
            updatePosition();
        } else {
            finishTest();
        }
    }

    @Override
    public void onAnswersChanged(long questionId, String questionNumber, List<Answer> clickedAnswers) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Answer answer : clickedAnswers) {
            ids.add(answer.getId());
        }
        // Replaces the earlier list, so only the latest set of clicked answers is kept.
        clickedIds.put(questionId, ids);
    }

    @Override
    public void onIndexSaved(long questionId, String questionNumber, int categoryIndex) {
        // The index goes to the repository at once, while answers and results stay in memory until
        // the end.
        repository.setQuestionIndex(questionId, categoryIndex);
    }

    @Override
    public void onResultSaved(long questionId, String questionNumber, int correct) {
        marks.put(questionId, correct);
    }

    /** Records the test log and the marks, uploads them for a signed-in user and shows the results. */
    private void finishTest() {
        long date = System.currentTimeMillis();
        int correct = 0;
        HashMap<String, Integer> answers = new HashMap<>();
        for (Question question : questions) {
            int mark = marks.get(question.getId());
            // Only a mark of exactly 1 counts; 3 correct of 4 questions give a score of 75.0.
            correct += mark == 1 ? 1 : 0;
            answers.put(String.valueOf(question.getId()), mark);
        }
        // The duration is measured from the start time, which survives recreation. The answers are
        // stored, under the same date, only when the log insert returns a value above 0.
        if (repository.insertTestLog(date, date - startTime, false, 100.0 * correct / questions.size(),
                VEHICLE_INDEX, true) > 0) {
            repository.insertQuestionAnswers(answers, date);
        }
        if (AppUtils.isCloudSyncAvailable()) {
            new CloudSyncManager(this, FirebaseFirestore.getInstance()).uploadTestLogsForCurrentUser();
        }
        boolean tutorial = getIntent().getBooleanExtra(EXTRA_TUTORIAL, false);
        // The results screen gets the same maps and the clauses that reload these questions in
        // order.
        startActivity(ResultsActivity.createResultsIntent(this, buildWhereClause(questions),
                buildOrderByClause(questions), marks, clickedIds, shownFirstTime, false, tutorial,
                "Practice Results", "Practice Review"));
        // The test closes, so back from the results does not reopen it.
        finish();
    }
}
