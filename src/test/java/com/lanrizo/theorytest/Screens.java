package com.lanrizo.theorytest;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.Showcase;

import org.robolectric.shadows.ShadowLooper;

/** Reading the screen and the tutorial tips in tests. */
public final class Screens {
    private Screens() {
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The tip over the activity, or null. */
    public static Showcase tip(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof Showcase) {
                return (Showcase) decor.getChildAt(i);
            }
        }
        return null;
    }

    public static String tipTitle(Activity activity) {
        return text(tip(activity), R.id.fscv_title);
    }

    /** A tap on the tip released over the middle of the view, or anywhere when view is null. */
    public static void tapTip(Activity activity, View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
            location[0] += view.getWidth() / 2;
            location[1] += view.getHeight() / 2;
        }
        tip(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, location[0], location[1], 0));
        ShadowLooper.idleMainLooper();
    }
}
