/*
 * Builds MainActivity through its full start lifecycle and drains the main looper. It then prints
 * the title and the text of every visible, non-empty TextView, walking from the decor view depth
 * first. Nothing is asserted; the output is only for reading.
 */
package com.lanrizo.theorytest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrizo.theorytest.startscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, and prints the texts the first screen shows:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main thread, so the printed tree is the settled first
        // screen and not a half-built one.
        ShadowLooper.idleMainLooper();
        System.out.println("---- " + activity.getTitle() + " ----");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also hides the subtree: children of a GONE or INVISIBLE parent are never
        // printed, even if they are marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
