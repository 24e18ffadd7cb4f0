/*
 * Checks that launching MainActivity lands on the practice list with its title, the
 * flagged-questions header and the first topic rows. The rows are read by child index, and the
 * assertions cover which topics show a lock.
 */
package com.lanrizo.theorytest;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.startscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityStartsOnThePracticeScreenWithTheBanksTopics() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Practice", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.groups_recyclerview);
        // getChildAt counts laid-out children, not adapter positions, so these indices hold only
        // while the list sits at its top. Child 0 is a header row and children 1 and 3 are topic
        // rows, each with its own text view id.
        assertEquals("Flagged questions", Screens.text(list.getChildAt(0), R.id.group_title_textview));
        assertEquals("Alertness", Screens.text(list.getChildAt(1), R.id.topic_name_textview));
        // The free topic is open, the premium one is locked.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.lock_imageview).getVisibility());
        assertEquals("Safety and your vehicle", Screens.text(list.getChildAt(3), R.id.topic_name_textview));
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.lock_imageview).getVisibility());
    }
}
