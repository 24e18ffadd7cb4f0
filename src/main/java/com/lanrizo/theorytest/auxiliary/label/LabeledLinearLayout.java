/*
 * Draws a filled box holding white label text over the layout's children in the top right corner
 * while the flag is on. The text and colours are fixed when the layout is built, and
 * setLabelVisible only flips the flag and asks for a redraw.
 */
package com.lanrizo.theorytest.auxiliary.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrizo.theorytest.adi.R;

/**
 * A LinearLayout that can show a small label in its top right corner.
 */
public class LabeledLinearLayout extends LinearLayout {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String label;
    private boolean labelVisible;

    public LabeledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        label = context.getString(R.string.question_label);
        labelPaint.setColor(Color.parseColor("#1565C0"));
        textPaint.setColor(Color.WHITE);
        // 12 times scaledDensity, so the size follows the user's font scale like 12sp.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the label sits on top of them.
        super.dispatchDraw(canvas);
        if (labelVisible) {
            // Padding is half the text size. At 36 px text the padding is 18, the box is 72 high
            // and the text width plus 36 wide, and the baseline sits 18 plus the descent above the
            // box bottom.
            float padding = textPaint.getTextSize() / 2;
            float width = textPaint.measureText(label) + 2 * padding;
            float height = textPaint.getTextSize() + 2 * padding;
            canvas.drawRect(getWidth() - width, 0, getWidth(), height, labelPaint);
            canvas.drawText(label, getWidth() - width + padding, height - padding - textPaint.descent(), textPaint);
        }
    }
}
