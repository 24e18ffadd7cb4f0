/*
 * LinearLayout whose setColorToElements walks the whole child tree depth first and sets the text
 * colour of every TextView it finds, including ones nested in inner groups.
 */
package quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The legend under the results chart: a coloured mark and a label for each kind of result.
 */
public class ResultsLegendView extends LinearLayout {
    public ResultsLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gives every label of the legend the colour. */
    public void setColorToElements(int color) {
        setColor(this, color);
    }

    private static void setColor(View view, int color) {
        // A TextView is coloured and not descended into; views that are neither text nor groups
        // are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setColor(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }
}
