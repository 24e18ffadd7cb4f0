/*
 * Shows the questions picked by a stored where clause and order clause one at a time, each with
 * the answers clicked in the test, and lets the user step back and forth with the previous and
 * next buttons. The clauses, clicked answers, start index, case studies and screen name all travel
 * as intent extras, and only the current position goes into the saved state. The fragment's
 * callbacks record nothing, except that its next moves on like the button.
 */
package com.lanrizo.theorytest.questions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import casestudy.CaseStudy;
import data.QuestionRepository;
import model.Answer;
import model.Question;

/**
 * Reviews the questions of a test with the answers that were given and the results shown,
 * starting at the given question. Opened in tutorial mode it reports RESULT_OK when it closes.
 */
public class QuestionsReviewActivity extends AppCompatActivity implements QuestionFragment.Listener {
    private static final String EXTRA_WHERE = "questions_where_clause";
    private static final String EXTRA_ORDER_BY = "questions_order_by_clause";
    private static final String EXTRA_CLICKED_IDS = "questions_clicked_ids";
    private static final String EXTRA_INDEX = "question_index";
    private static final String EXTRA_TUTORIAL = "tutorial_mode";
    private static final String EXTRA_CASE_STUDIES = "selected_case_studies";
    private static final String EXTRA_FIREBASE_STRING = "firebase_review_string";

    private List<Question> questions;
    private HashMap<Long, List<Long>> clickedIds;
    private ArrayList<CaseStudy> caseStudies;
    private int current;

    /**
     * Puts the extras both factories share; each public factory then adds either the tutorial flag
     * or the case studies.
     */
    private static Intent buildIntent(Context context, String where, String orderBy, HashMap<Long, Integer> marks,
                                      HashMap<Long, List<Long>> clickedIds, int index, String firebaseString) {
        return new Intent(context, QuestionsReviewActivity.class)
                .putExtra(EXTRA_WHERE, where)
                .putExtra(EXTRA_ORDER_BY, orderBy)
                .putExtra(EXTRA_CLICKED_IDS, clickedIds)
                .putExtra(EXTRA_INDEX, index)
                .putExtra(EXTRA_FIREBASE_STRING, firebaseString);
    }

    public static Intent createIntent(Context context, String where, String orderBy, HashMap<Long, Integer> marks,
                                      HashMap<Long, List<Long>> clickedIds, int index, boolean tutorial,
                                      String firebaseString) {
        return buildIntent(context, where, orderBy, marks, clickedIds, index, firebaseString)
                .putExtra(EXTRA_TUTORIAL, tutorial);
    }

    public static Intent createIntentWithCaseStudies(Context context, String where, String orderBy,
                                                     HashMap<Long, Integer> marks, HashMap<Long, List<Long>> clickedIds,
                                                     int index, ArrayList<CaseStudy> caseStudies,
                                                     String firebaseString) {
        // These intents carry no tutorial flag, so the extra reads as false.
        return buildIntent(context, where, orderBy, marks, clickedIds, index, firebaseString)
                .putParcelableArrayListExtra(EXTRA_CASE_STUDIES, caseStudies);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        Intent intent = getIntent();
        // Null as the last argument loads every matching question, not a slice.
        questions = QuestionRepository.getInstance(this).getQuestions(intent.getStringExtra(EXTRA_WHERE), null,
                intent.getStringExtra(EXTRA_ORDER_BY), null);
        // A question never answered may have no entry here, and showQuestion then passes null for
        // it.
        clickedIds = (HashMap<Long, List<Long>>) intent.getSerializableExtra(EXTRA_CLICKED_IDS);
        // Null when the intent came from createIntent, in which case updateTexts shows no case
        // study.
        caseStudies = intent.getParcelableArrayListExtra(EXTRA_CASE_STUDIES);
        current = savedInstanceState != null ? savedInstanceState.getInt("current")
                : intent.getIntExtra(EXTRA_INDEX, 0);
        if (intent.getBooleanExtra(EXTRA_TUTORIAL, false)) {
            // The result is set up front, so the screen reports RESULT_OK however it is closed.
            setResult(RESULT_OK);
        }

        findViewById(R.id.explanation_button).setVisibility(View.GONE);
        findViewById(R.id.correct_answer_button).setVisibility(View.GONE);
        findViewById(R.id.previous_button).setVisibility(View.VISIBLE);
        findViewById(R.id.previous_button).setOnClickListener(v -> move(-1));
        findViewById(R.id.next_button).setOnClickListener(v -> move(1));
        // After recreation the fragment manager restores the shown fragment, so a new one is added
        // only on a first start.
        if (savedInstanceState == null) {
            showQuestion();
        }
        updateTexts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screen = getIntent().getStringExtra(EXTRA_FIREBASE_STRING);
        // Reporting the screen to Firebase Analytics depends on the
        // analytics_enabled_current_value setting, on by default, while trackScreen runs either
        // way.
        if (getSharedPreferences("app_settings", MODE_PRIVATE).getBoolean("analytics_enabled_current_value", true)) {
            FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screen, getClass().getSimpleName());
        }
        AppUtils.trackScreen(this, screen);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", current);
    }

    private void move(int step) {
        int next = current + step;
        // A step out of range does nothing: next on the last question and previous on the first
        // leave the screen as it is.
        if (next >= 0 && next < questions.size()) {
            current = next;
            showQuestion();
            updateTexts();
        }
    }

    private void showQuestion() {
        Question question = questions.get(current);
        // Results are always shown in the review, whatever the test's own setting was.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.question_container,
                        QuestionFragment.newInstance(question, clickedIds.get(question.getId()), true))
                .commit();
    }

    /** The position, and the text of the case study the question belongs to. */
    private void updateTexts() {
        ((TextView) findViewById(R.id.question_position_textview))
                .setText("Question " + (current + 1) + " of " + questions.size());
        TextView caseStudyTextView = findViewById(R.id.case_study_textview);
        // The text is hidden first, so a question outside every case study shows none.
        caseStudyTextView.setVisibility(View.GONE);
        if (caseStudies != null) {
            for (CaseStudy caseStudy : caseStudies) {
                // Every case study is checked, so when several hold the question's base id the
                // last one's text is the one shown.
                if (caseStudy.getItem(questions.get(current).getBaseId()) != null) {
                    caseStudyTextView.setText(caseStudy.getText());
                    caseStudyTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onNextQuestion(long questionId, String questionNumber) {
        // Works like the next button, so on the last question nothing happens.
        move(1);
    }

    /** A review records nothing. */
    @Override
    public void onAnswersChanged(long questionId, String questionNumber, List<Answer> clickedAnswers) {
    }

    @Override
    public void onIndexSaved(long questionId, String questionNumber, int categoryIndex) {
    }

    @Override
    public void onResultSaved(long questionId, String questionNumber, int correct) {
    }
}
