/*
 * Tests ResultsActivity and QuestionsReviewActivity with Robolectric, using the recording print
 * shadow and a tall screen. results turns parallel id and mark arrays into a where clause, a CASE
 * ordering and the marks map. open runs setup, keeps the activity and idles the looper. The marks,
 * clicked and firstTime fields start empty for each test (JUnit makes a new instance per test) and
 * are filled before the intent is built. In the list, position 0 is the chart row and question
 * rows follow it.
 */
package com.lanrizo.theorytest.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.Screens;
import com.lanrizo.theorytest.adi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import casestudy.CaseStudy;
import casestudy.CaseStudyItem;
import data.FlagInfo;
import data.QuestionRepository;
import model.Question;
import quiz.ResultsAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingPrintManager.class, qualifiers = "w400dp-h1200dp")
public class ResultsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final HashMap<Long, Integer> marks = new HashMap<>();
    private final HashMap<Long, List<Long>> clicked = new HashMap<>();
    private final HashMap<Long, Integer> firstTime = new HashMap<>();
    private ResultsActivity activity;

    /** Results of the questions, each with its mark, in the given order. */
    private Intent results(boolean mock, boolean tutorial, long[] ids, int... questionMarks) {
        // The leading 0 keeps the IN list non-empty and lets every id follow a comma. For example,
        // ids {201, 101} give "_id IN (0,201,101)" and "CASE _id WHEN 201 THEN 0 WHEN 101 THEN 1
        // END", which keeps rows in the order given.
        StringBuilder where = new StringBuilder("_id IN (0");
        StringBuilder order = new StringBuilder("CASE _id");
        for (int i = 0; i < ids.length; i++) {
            where.append(',').append(ids[i]);
            order.append(" WHEN ").append(ids[i]).append(" THEN ").append(i);
            // questionMarks must be at least as long as ids. If an id repeats, its last mark wins
            // in the map.
            marks.put(ids[i], questionMarks[i]);
        }
        return ResultsActivity.createResultsIntent(context, where + ")", order + " END", marks, clicked, firstTime,
                mock, tutorial, "Practice Results", "Practice Review");
    }

    private ActivityController<ResultsActivity> open(Intent intent) {
        ActivityController<ResultsActivity> controller = Robolectric.buildActivity(ResultsActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.filtered_questions_recyclerview);
    }

    private String text(int position, int id) {
        // Throws a NullPointerException if the row at position is not laid out.
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private List<String> shownMarks() {
        List<String> shown = new ArrayList<>();
        // Starts at 1 to skip the chart row, so the result holds only the question-number labels
        // of the rows shown.
        for (int i = 1; i < list().getAdapter().getItemCount(); i++) {
            shown.add(text(i, R.id.result_question_number_textview));
        }
        return shown;
    }

    @Test
    public void resultsListShowsTheChartAndEachQuestionsMarkInOrder() {
        // Marks 0, 1 and -1 mean not attempted, correct and wrong. The score counts only attempted
        // questions: one right out of two attempted gives "1/2" and "50%".
        open(results(false, false, new long[]{201, 101, 102}, 0, 1, -1));

        assertEquals("1/2", text(0, R.id.score_textview));
        assertEquals("50%", text(0, R.id.percentage_textview));
        assertEquals("Failed", text(0, R.id.result_textview));
        assertEquals("A driver behind you is following too closely. What should you do?", text(1, R.id.result_question_textview));
        assertEquals("Not attempted", text(1, R.id.result_mark_textview));
        assertEquals("Correct", text(2, R.id.result_mark_textview));
        assertEquals("Wrong", text(3, R.id.result_mark_textview));
    }

    @Test
    public void mockTestLabelsEachBandAndFailsWithAFailedBand() {
        // Three of four right still gives "Failed", because band 2, which holds the wrong answer,
        // fails on its own.
        open(results(true, false, new long[]{101, 102, 103, 201}, 1, -1, 1, 1));

        assertEquals("Band 1\nPassed", ((TextView) activity.findViewById(R.id.first_band_textview)).getText().toString());
        assertEquals("Band 2\nFailed", ((TextView) activity.findViewById(R.id.second_band_textview)).getText().toString());
        assertEquals("Band 4\nPassed", ((TextView) activity.findViewById(R.id.fourth_band_textview)).getText().toString());
        assertEquals("3/4", text(0, R.id.score_textview));
        assertEquals("Failed", text(0, R.id.result_textview));
    }

    @Test
    public void filtersNarrowTheListAndTheCrossClearsThem() {
        QuestionRepository repository = QuestionRepository.getInstance(context);
        FlagInfo flag = repository.getFlagInfoWhere("accepted_id = 'AL-02'").get("AL-02");
        // Flags the question with accepted id AL-02; the flagged filter later shows it as Question
        // 2.
        repository.updateFlag(flag.getLocalId(), true, 1, false);
        // 101 and 201 count as shown for the first time, so that filter shows Questions 1 and 3.
        firstTime.put(101L, 1);
        firstTime.put(102L, 0);
        firstTime.put(201L, 1);
        open(results(false, false, new long[]{101, 102, 201}, 1, -1, 0));

        int[] filters = {R.id.correct_radiobutton, R.id.wrong_radiobutton, R.id.flagged_radiobutton, R.id.first_time_radiobutton};
        List<List<String>> shown = new ArrayList<>();
        // Each radio click replaces the filter rather than adding to it. 201, which was not
        // attempted, appears under neither correct nor wrong.
        for (int filter : filters) {
            activity.findViewById(filter).performClick();
            ShadowLooper.idleMainLooper();
            shown.add(shownMarks());
        }
        assertEquals(Arrays.asList(Collections.singletonList("Question 1"), Collections.singletonList("Question 2"),
                Collections.singletonList("Question 2"), Arrays.asList("Question 1", "Question 3")), shown);

        // The cross restores all three rows, unchecks the group (-1) and hides itself.
        activity.findViewById(R.id.cross_imageview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, shownMarks().size());
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.segmentedgroup)).getCheckedRadioButtonId());
        assertEquals(View.GONE, activity.findViewById(R.id.cross_imageview).getVisibility());
    }

    @Test
    public void tappingAQuestionReviewsItWithItsCaseStudy() {
        clicked.put(101L, Collections.singletonList(1012L));
        // Case study item 71 belongs to question 101 and item 72 to question 102.
        ArrayList<CaseStudy> caseStudies = new ArrayList<>(Collections.singletonList(new CaseStudy("A pupil is tired.",
                Arrays.asList(new CaseStudyItem(71, 101), new CaseStudyItem(72, 102)))));
        marks.put(101L, -1);
        marks.put(102L, 1);
        open(ResultsActivity.createResultsIntentWithCaseStudies(context, "_id IN (101,102)", "_id", marks, clicked,
                firstTime, caseStudies, "Practice Results", "Practice Review"));

        // The wrong filter leaves only 101, now at position 1, carrying its case study item id 71.
        activity.findViewById(R.id.wrong_radiobutton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(71, ((Question) ((ResultsAdapter) list().getAdapter()).getItems().get(1)).getCaseStudyItemId());
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        // The review starts at index 0 of the filtered set, and its where clause names only the
        // tapped question.
        assertEquals(0, review.getIntExtra("question_index", -1));
        assertEquals("_id IN (101)", review.getStringExtra("questions_where_clause"));

        QuestionsReviewActivity reviewActivity = Robolectric.buildActivity(QuestionsReviewActivity.class, review).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("A pupil is tired.", ((TextView) reviewActivity.findViewById(R.id.case_study_textview)).getText().toString());
        ViewGroup answers = reviewActivity.findViewById(R.id.answers_container);
        // Review answers are disabled, so the given answers cannot be changed.
        assertFalse(answers.getChildAt(0).isEnabled());
    }

    @Test
    public void reviewStartsAtTheIndexWithTheAnswersGivenAndReportsTheTutorial() {
        clicked.put(101L, Collections.singletonList(1012L));
        clicked.put(102L, Arrays.asList(1021L, 1023L));
        // Opens the review directly at index 1 in tutorial mode. The marks map is empty in this
        // test.
        Intent intent = QuestionsReviewActivity.createIntent(context, "_id IN (101,102)", "_id", marks, clicked, 1, true,
                "Practice Review");
        QuestionsReviewActivity review = Robolectric.buildActivity(QuestionsReviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Question 2 of 2", ((TextView) review.findViewById(R.id.question_position_textview)).getText().toString());
        assertEquals(View.VISIBLE, review.findViewById(R.id.dvsa_explanation_cardview).getVisibility());
        review.findViewById(R.id.previous_button).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup answers = review.findViewById(R.id.answers_container);
        // Child 2 is the second answer row, since dividers sit between rows; its background is
        // compared as an ARGB int.
        int wrong = ((ColorDrawable) answers.getChildAt(2).getBackground()).getColor();
        assertEquals(0xCCE53935, wrong);
        // The review has already set RESULT_OK, which the results tutorial in the last test waits
        // for.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
    }

    @Test
    public void pdfButtonPrintsASummaryPageAndTheQuestionPages() {
        open(results(false, false, new long[]{101}, 1));
        activity.findViewById(R.id.pdf_button).performClick();

        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        PrintDocumentAdapter.LayoutResultCallback callback = new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo layout, boolean changed) {
                info[0] = layout;
            }
        };
        // A layout cancelled before its count ends leaves the next one of the same size to count.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        CancellationSignal cancelled = new CancellationSignal();
        // Passes null as the previous attributes, as for a first layout.
        RecordingPrintManager.lastAdapter.onLayout(null, attributes, cancelled, callback, new Bundle());
        cancelled.cancel();
        ShadowLooper.idleMainLooper();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecordingPrintManager.lastAdapter.onLayout(null, attributes, new CancellationSignal(), callback, new Bundle());
        // One question gives two pages: a summary page plus one question page.
        assertEquals(2, info[0].getPageCount());
        assertEquals("TheoryTestResults.pdf", info[0].getName());
    }

    @Test
    public void exitLeavesAndAddsTheTimeSpent() throws InterruptedException {
        // With 100 stored and about one second spent before exiting, the total becomes 101. A
        // delay of two seconds or more would give 102.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putLong("overall_time_in_app", 100).commit();
        ActivityController<ResultsActivity> controller = open(results(false, false, new long[]{101}, 1));
        Thread.sleep(1000);
        activity.findViewById(R.id.exit_button).performClick();
        // The stored total is read only after pause, after the exit click.
        controller.pause();
        assertTrue(activity.isFinishing());
        assertEquals(101, context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getLong("overall_time_in_app", 0));
    }

    private String title() {
        return Screens.tipTitle(activity);
    }

    private void tap(View view) {
        Screens.tapTip(activity, view);
    }

    @Test
    public void resultsTutorialReviewsTheSecondRowThenExitsToThePracticeTutorial() {
        // Opening in tutorial mode shows the first tip right away.
        open(results(false, true, new long[]{101, 102}, 1, -1));

        assertEquals("In Practice test only attempted questions are scored", title());
        // A release at the top-left corner is enough to move this tip on.
        tap(null);
        assertEquals("Tap the question to review it", title());
        // Child 1 is the first question row under the chart. Tapping over it opens the review for
        // a result, with tutorial_mode set.
        tap(list().getChildAt(1));
        ShadowLooper.idleMainLooper();
        Intent review = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(review.getBooleanExtra("tutorial_mode", false));

        shadowOf(activity).receiveResult(review, Activity.RESULT_OK, null);
        // Feeding RESULT_OK back and idling 300 ms lets the delayed filters tip appear.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("These filters let you control which questions are being displayed", title());
        tap(null);
        assertEquals("We are almost done. Let's exit the Test Results", title());
        // Releasing over the exit button finishes the activity and stores the next tutorial stage
        // in "app_settings".
        tap(activity.findViewById(R.id.exit_button));
        assertTrue(activity.isFinishing());
        assertEquals("practice_tutorial_second_part", context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("tutorial_mode", null));
    }
}
