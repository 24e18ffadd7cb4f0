/*
 * Helpers that read what views show and drive the tutorial tip overlay in Robolectric tests. text
 * and row read strings from views found by id, and texts walks a view tree depth first to collect
 * visible TextView text. tip, tipTitle and tapTip find the Showcase over an activity, read its
 * title, or send it a synthetic release. tapTip then drains the main looper, so whatever the tap
 * posted has already run when the caller asserts.
 */
package com.lanrizo.theorytest;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.Showcase;

import org.robolectric.shadows.ShadowLooper;

/** Reading the screen and the tutorial tips in tests. */
public final class Screens {
    private Screens() {
    }

    /**
     * The cast is unchecked: an id missing under parent gives null from findViewById, so this
     * throws a NullPointerException instead of returning an empty string.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The visible texts of a practice list row, each followed by a space: "Alertness 33% ". */
    public static String row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.groups_recyclerview);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row currently on screen.
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // A visible TextView adds its text and a space. A visible group adds its children's texts
        // in child order. A GONE or INVISIBLE view is skipped along with its whole subtree, so a
        // hidden lock icon or label adds nothing.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.append(((TextView) view).getText()).append(' ');
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The tip over the activity, or null. */
    public static Showcase tip(Activity activity) {
        return Showcase.shownIn(activity);
    }

    public static String tipTitle(Activity activity) {
        return text(tip(activity), R.id.fscv_title);
    }

    /** A tap on the tip released over the middle of the view, or anywhere when view is null. */
    public static void tapTip(Activity activity, View view) {
        // When view is null the array stays {0, 0}, so the release lands at the top-left screen
        // coordinate.
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
            location[0] += view.getWidth() / 2;
            location[1] += view.getHeight() / 2;
        }
        // Only an ACTION_UP with down and event times of 0 is sent, with no matching ACTION_DOWN.
        // tip(activity) must not be null here, or this call throws.
        tip(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, location[0], location[1], 0));
        // Runs the work the tap posted to the main thread, such as showing the next tip, before
        // the caller reads the screen.
        ShadowLooper.idleMainLooper();
    }
}
