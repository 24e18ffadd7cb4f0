/*
 * Builds the flat item list for a results screen: a single CHART sentinel at position 0, followed
 * in their original order by the questions a filter keeps. Marks come from the marks map keyed by
 * question id, and an absent entry counts as 0. Each filter method rebuilds items and calls
 * notifyDataSetChanged. getItemViewType tells the sentinel from the questions by identity,
 * onCreateViewHolder picks the matching layout, and onBindViewHolder either scores the whole
 * question list into the chart or fills one question row.
 */
package quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.adi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Question;

/**
 * The results list: the chart first, then one row per question with its mark (1 correct, -1
 * wrong, anything else not attempted). The filters narrow the question rows.
 */
public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sentinel compared by reference in getItemViewType; every other object in items is treated as
     * a Question.
     */
    private static final Object CHART = new Object();
    private static final int TYPE_CHART = 0;
    private static final int TYPE_QUESTION = 1;
    private static final int PASS_PERCENTAGE = 80;

    private final List<Question> questions;
    private final HashMap<Long, Integer> marks;
    private final HashMap<Long, Integer> shownFirstTime;
    private final boolean forMockTest;
    private final boolean allBandsPassed;
    /**
     * Rebuilt by every filter call; the chart always stays first, even when no question passes the
     * filter.
     */
    private final List<Object> items = new ArrayList<>();

    public ResultsAdapter(Context context, List<Question> questions, HashMap<Long, Integer> marks,
                          HashMap<Long, Integer> shownFirstTime, boolean forMockTest, boolean allBandsPassed) {
        this.questions = questions;
        this.marks = marks;
        this.shownFirstTime = shownFirstTime;
        this.forMockTest = forMockTest;
        this.allBandsPassed = allBandsPassed;
        clearFilter();
    }

    public List<Object> getItems() {
        return items;
    }

    private int markOf(Question question) {
        Integer mark = marks.get(question.getId());
        // A missing entry counts as 0, which every caller treats as not attempted.
        return mark == null ? 0 : mark;
    }

    private interface Filter {
        boolean keeps(Question question);
    }

    private void filter(Filter filter) {
        items.clear();
        items.add(CHART);
        for (Question question : questions) {
            if (filter.keeps(question)) {
                items.add(question);
            }
        }
        notifyDataSetChanged();
    }

    public void filterCorrect() {
        filter(question -> markOf(question) == 1);
    }

    public void filterWrong() {
        filter(question -> markOf(question) == -1);
    }

    public void filterFlagged() {
        filter(Question::isFlagged);
    }

    public void filterFirstTime() {
        // Only an entry equal to 1 counts; a missing entry or any other value is left out, and
        // calling equals on Integer.valueOf(1) avoids unboxing a null.
        filter(question -> Integer.valueOf(1).equals(shownFirstTime.get(question.getId())));
    }

    public void clearFilter() {
        filter(question -> true);
    }

    /**
     * A mock test is scored over all its questions and passes when every band does; a practice
     * test is scored over the attempted questions and passes at 80 %.
     */
    public void bindChart(ResultChartHolder holder) {
        // The chart always counts the full questions list, not the filtered items, so filtering
        // never changes the score.
        int correct = 0;
        int attempted = 0;
        for (Question question : questions) {
            int mark = markOf(question);
            correct += mark == 1 ? 1 : 0;
            attempted += mark == 1 || mark == -1 ? 1 : 0;
        }
        // Example: 10 questions, 6 correct and 2 wrong. A mock test scores 6/10 = 60 %. A practice
        // test scores 6/8 = 75 % by integer division and fails, since 75 is below 80.
        int scored = forMockTest ? questions.size() : attempted;
        // Zero scored questions give 0 % instead of a division by zero; this happens for an empty
        // list or a practice test with nothing attempted.
        int percentage = scored == 0 ? 0 : correct * 100 / scored;
        boolean passed = forMockTest ? allBandsPassed : percentage >= PASS_PERCENTAGE;
        holder.ringProgressBar.setProgress(percentage);
        holder.scoreTextView.setText(correct + "/" + scored);
        holder.percentageTextView.setText(percentage + "%");
        holder.resultTextView.setText(passed ? "Passed" : "Failed");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == CHART ? TYPE_CHART : TYPE_QUESTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CHART) {
            return new ResultChartHolder(inflater.inflate(R.layout.item_results_chart, parent, false));
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_result_question, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResultChartHolder) {
            bindChart((ResultChartHolder) holder);
            return;
        }
        Question question = (Question) items.get(position);
        // The row number is the position in the full questions list, so a filtered row keeps its
        // original number; indexOf finds it through id equality.
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.result_question_number_textview))
                .setText("Question " + (questions.indexOf(question) + 1));
        ((TextView) row.findViewById(R.id.result_question_textview)).setText(question.getText());
        int mark = markOf(question);
        ((TextView) row.findViewById(R.id.result_mark_textview))
                .setText(mark == 1 ? "Correct" : mark == -1 ? "Wrong" : "Not attempted");
        ImageView markImageView = row.findViewById(R.id.result_mark_imageview);
        if (mark == 1 || mark == -1) {
            markImageView.setImageResource(mark == 1 ? R.drawable.ic_tick : R.drawable.ic_cross_auxiliary);
        } else {
            // Clearing the image matters because row views are recycled and could still show the
            // previous question's tick or cross.
            markImageView.setImageDrawable(null);
        }
    }
}
