/*
 * Holds the three views of one answer row, looked up once when the holder is made, so the row can
 * be filled again without searching the view tree each time.
 */
package answers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrizo.theorytest.adi.R;

/**
 * The views of one answer in the printed results.
 */
public class AnswerViewHolder {
    public final ImageView markImageView;
    public final TextView answerTextView;
    public final ImageView answerImageView;

    public AnswerViewHolder(View view) {
        markImageView = view.findViewById(R.id.mark_imageview);
        answerTextView = view.findViewById(R.id.answer_textview);
        answerImageView = view.findViewById(R.id.answer_imageview);
    }
}
