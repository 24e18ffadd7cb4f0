/*
 * Counts the questions of the group ids it was started with, lets the user set the shared
 * show-results-instantly flag, and on Start opens QuestionsActivity on those questions. The group
 * ids and the tutorial flag arrive as the extras built by createIntent. The question list is read
 * once in onCreate and captured by the Start listener.
 */
package com.lanrizo.theorytest.practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.questions.QuestionsActivity;

import java.util.List;

import data.QuestionRepository;

/**
 * The options of a practice test of the chosen groups: whether results show at once, then Start.
 */
public class TestOptionsActivity extends AppCompatActivity {
    private static final String EXTRA_GROUP_IDS = "group_ids";
    private static final String EXTRA_TUTORIAL = "tutorial_mode";

    public static Intent createIntent(Activity activity, long[] groupIds, boolean tutorial) {
        return new Intent(activity, TestOptionsActivity.class)
                .putExtra(EXTRA_GROUP_IDS, groupIds)
                .putExtra(EXTRA_TUTORIAL, tutorial);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_options);
        setTitle("Test Options");
        SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // The count shown is the number of ids the repository returns for these groups.
        List<Long> questionIds = QuestionRepository.getInstance(this)
                .getQuestionIdsForGroups(getIntent().getLongArrayExtra(EXTRA_GROUP_IDS));
        ((TextView) findViewById(R.id.questions_count_textview)).setText(questionIds.size() + " questions");

        SwitchCompat instantSwitch = findViewById(R.id.show_results_instantly_switch);
        // This is the same key and default that QuestionsActivity reads, so the switch decides how
        // the test shows its results.
        instantSwitch.setChecked(prefs.getBoolean(QuestionsActivity.KEY_SHOW_RESULTS_INSTANTLY, true));
        instantSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean(QuestionsActivity.KEY_SHOW_RESULTS_INSTANTLY, checked).apply());

        // The trailing -1 keeps the id list of the test non-empty, as on the practice screen.
        long[] ids = new long[questionIds.size() + 1];
        for (int i = 0; i < questionIds.size(); i++) {
            ids[i] = questionIds.get(i);
        }
        // With 3 questions the array is [a, b, c, -1] while the count passed on is 3, so the -1
        // lies past the slice the test asks for.
        ids[questionIds.size()] = -1L;
        boolean tutorial = getIntent().getBooleanExtra(EXTRA_TUTORIAL, false);
        findViewById(R.id.start_button).setOnClickListener(v -> {
            startActivity(QuestionsActivity.createIntent(this, ids, 0, questionIds.size(), tutorial));
            // The options screen closes, so leaving the test does not return to it.
            finish();
        });
    }
}
