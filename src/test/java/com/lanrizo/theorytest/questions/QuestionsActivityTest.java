/*
 * Drives QuestionsActivity through its answering flow with Robolectric. start builds the launch
 * intent from question ids (every list passed here ends in -1) and runs setup. answer maps an
 * answer index to its row in answers_container, skipping dividers, and click taps the row and
 * idles the looper. The tests check the position label, locked rows, dialogs, drawables and the
 * intent handed to ResultsActivity, plus what the repository stores when a test ends. Settings
 * come from the "app_settings" shared preferences, which one test changes before it starts.
 */
package com.lanrizo.theorytest.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.lanrizo.theorytest.adi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import data.QuestionRepository;
import model.Question;

@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {

    /**
     * The intent is built with a bare Activity as its context. The trailing arguments 0, 20 and
     * false are passed through as they stand.
     */
    private static ActivityController<QuestionsActivity> start(long... ids) {
        Intent intent = QuestionsActivity.createIntent(Robolectric.buildActivity(android.app.Activity.class).get(),
                ids, 0, 20, false);
        ActivityController<QuestionsActivity> controller = Robolectric.buildActivity(QuestionsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The answer rows of the question on screen; dividers sit between them. */
    private static View answer(QuestionsActivity activity, int index) {
        ViewGroup answers = activity.findViewById(R.id.answers_container);
        // Rows alternate answer, divider, answer, so answer index 2 is child 4. Doubling the index
        // works only while exactly one divider sits between rows.
        return answers.getChildAt(index * 2);
    }

    private static void click(QuestionsActivity activity, int index) {
        answer(activity, index).performClick();
        // Idling runs whatever the click posted, so the caller sees the screen after the tap has
        // been handled.
        ShadowLooper.idleMainLooper();
    }

    private static String position(QuestionsActivity activity) {
        return ((TextView) activity.findViewById(R.id.question_position_textview)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void finishedTestIsRecordedAndOpensItsResults() {
        // A two-question test: answer 0 on question 201, then answer 1 on question 202. Next on
        // the last question ends the test.
        QuestionsActivity activity = start(201, 202, -1).get();
        click(activity, 0);
        activity.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Question 2 of 2", position(activity));
        click(activity, 1);
        activity.findViewById(R.id.next_button).performClick();

        // The intent is recorded when the activity calls startActivity, so it is read without
        // another idle.
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        // The where clause lists only the two real ids; the trailing -1 is not among them.
        assertEquals("_id IN (201,202)", results.getStringExtra("questions_where_clause"));
        HashMap<Long, Integer> marks = (HashMap<Long, Integer>) results.getSerializableExtra("questions_marks");
        // Marks are keyed by question id: 1 for 201, answered right, and -1 for 202, answered
        // wrong.
        assertEquals(1, (int) marks.get(201L));
        assertEquals(-1, (int) marks.get(202L));
        HashMap<Long, List<Long>> clicked = (HashMap<Long, List<Long>>) results.getSerializableExtra("questions_clicked_ids");
        // The single tap on question 202 is kept as the answer id 2022 in that question's list.
        assertEquals(Arrays.asList(2022L), clicked.get(202L));
        assertEquals(1, (int) ((HashMap<Long, Integer>) results.getSerializableExtra("questions_shown_first_time")).get(201L));
        assertTrue(activity.isFinishing());

        QuestionRepository repository = QuestionRepository.getInstance(activity);
        // Takes the first logged date as this run's date, which holds only if no earlier test log
        // exists in this database.
        long date = repository.getTestLogDates().get(0);
        assertEquals(2, repository.getQuestionAnswersWhere("date IN (" + date + ")").get(date).size());
        List<Question> questions = repository.getQuestions("_id IN (201,202)", null, "_id", null);
        // Rows are ordered by _id, so get(0) is 201. Each question's stored index matches the mark
        // it just got.
        assertEquals(1, questions.get(0).getIndex());
        assertEquals(-1, questions.get(1).getIndex());
    }

    @Test
    public void instantResultsLockTheAnswersAndShowTheExplanation() {
        // A single question, 102. The default settings show results instantly, and the last test
        // in this class turns that off explicitly.
        ActivityController<QuestionsActivity> controller = start(102, -1);
        QuestionsActivity activity = controller.get();
        click(activity, 0);
        // One tap leaves the other answers enabled, because 102 needs two answers before anything
        // locks.
        assertTrue(answer(activity, 2).isEnabled());
        // Until every required answer is given, the explanation comes in a dialog.
        activity.findViewById(R.id.explanation_button).performClick();
        // While answers are still missing, the explanation is shown in a dialog and read through
        // its alertTitle view.
        assertEquals("DVSA explanation", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.correct_answer_button).performClick();
        ShadowLooper.idleMainLooper();

        // The selection comes back after recreation.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The cast assumes the row background is a ColorDrawable; the selected color is compared
        // as an ARGB int.
        int selected = ((ColorDrawable) answer(activity, 0).getBackground()).getColor();
        assertEquals(0xFFBBDEFB, selected);

        // This second pick completes 102, so the remaining answers lock and the explanation
        // appears inline instead of in a dialog.
        click(activity, 2);
        assertFalse(answer(activity, 1).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dvsa_explanation_cardview).getVisibility());
        assertEquals("Tiredness slows your reactions: stop at a safe place and rest.",
                ((TextView) activity.findViewById(R.id.question_dvsa_explanation_textview)).getText().toString());
    }

    /**
     * Tests check only the class of this drawable, not how it looks.
     */
    private static Object square(QuestionsActivity activity, int index) {
        return ((ImageView) answer(activity, index).findViewById(R.id.answer_square)).getDrawable();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rightAndWrongTapsDrawTheTickAndTheCross() {
        QuestionsActivity activity = start(201, 202, -1).get();
        click(activity, 0);
        assertTrue(square(activity, 0) instanceof AnimatedVectorDrawableCompat);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dvsa_explanation_cardview).getVisibility());
        activity.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();
        click(activity, 1);
        // Idles 400 ms of looper time so that delayed work after the wrong tap has run before the
        // square is read.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(square(activity, 1) instanceof AnimatedVectorDrawableCompat);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dvsa_explanation_cardview).getVisibility());
    }

    @Test
    public void withoutInstantResultsAnswersAdvanceAndAreLimited() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the setting is stored before start creates the activity
        // that reads it.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putBoolean(QuestionsActivity.KEY_SHOW_RESULTS_INSTANTLY, false).commit();
        // Questions 102 (two answers), 101 and 103 (one answer each); the position label reads "of
        // 3".
        QuestionsActivity activity = start(102, 101, 103, -1).get();

        // Picking more answers than the question needs asks to deselect one.
        click(activity, 0);
        click(activity, 2);
        // This third pick on a two-answer question opens the "Select 2 answers" dialog and is not
        // recorded, as the last assertion shows.
        click(activity, 1);
        assertEquals("Select 2 answers", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        activity.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();

        // A second pick on a single-answer question replaces the first.
        click(activity, 0);
        // The second tap replaces the first, so 101 is marked by answer 1 alone and gets -1.
        click(activity, 1);
        activity.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();

        // The last required answer moves on by itself after 900 ms, here to the results.
        click(activity, 0);
        // Right after the tap the activity is still on question 3; it moves on only once the 900
        // ms delay has been idled.
        assertEquals("Question 3 of 3", position(activity));
        ShadowLooper.idleMainLooper(900, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent results = shadowOf(activity).getNextStartedActivity();
        HashMap<?, ?> marks = (HashMap<?, ?>) results.getSerializableExtra("questions_marks");
        assertEquals(1, marks.get(102L));
        assertEquals(-1, marks.get(101L));
        assertEquals(1, marks.get(103L));
        // The answer past the count is not kept.
        assertEquals(Arrays.asList(1021L, 1023L), ((HashMap<?, ?>) results.getSerializableExtra("questions_clicked_ids")).get(102L));
    }
}
