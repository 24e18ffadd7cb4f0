/*
 * RecyclerView holder that looks up the results chart's ring, score, percentage, result and legend
 * views once. ResultsAdapter.bindChart can then set them without repeated findViewById calls.
 */
package quiz;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.adi.R;

/**
 * The views of the results chart.
 */
public class ResultChartHolder extends RecyclerView.ViewHolder {
    public final ProgressBar ringProgressBar;
    public final TextView scoreTextView;
    public final TextView percentageTextView;
    public final TextView resultTextView;
    public final ResultsLegendView legendView;

    public ResultChartHolder(View view) {
        super(view);
        // Each lookup assumes the inflated layout contains that id; a missing id leaves the field
        // null.
        ringProgressBar = view.findViewById(R.id.ring_progressbar);
        scoreTextView = view.findViewById(R.id.score_textview);
        percentageTextView = view.findViewById(R.id.percentage_textview);
        resultTextView = view.findViewById(R.id.result_textview);
        legendView = view.findViewById(R.id.legend_view);
    }
}
