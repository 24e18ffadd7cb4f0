/*
 * A RadioGroup kept as its own type so layouts can name it; the two-argument constructor is the
 * one that layout inflation calls.
 */
package com.lanrizo.theorytest.auxiliary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown as one segmented control; its look comes from the buttons' style.
 */
public class SegmentedGroup extends RadioGroup {
    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
