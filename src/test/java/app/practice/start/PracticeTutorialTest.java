/*
 * Robolectric tests for the practice tutorial, a chain of Showcase tips laid over the start
 * screen. Helpers delegate to Screens to find the current tip, read its title and tap through it,
 * and tip() is null when no tip shows. start() builds MainActivity and advances the looper clock
 * by 400 ms so tips posted with a delay appear. The tests run the first part from the settings
 * entry up to test options, start the second part from a stored tutorial_mode, and check that
 * skipping, Back or leaving the screen ends the tutorial.
 */
package app.practice.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.Screens;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.Showcase;
import com.lanrizo.theorytest.practice.GroupAdapter;
import com.lanrizo.theorytest.practice.TestOptionsActivity;
import com.lanrizo.theorytest.startscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PracticeTutorialTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private Showcase tip() {
        return Screens.tip(activity);
    }

    private String title() {
        return Screens.tipTitle(activity);
    }

    private void tap(View view) {
        Screens.tapTip(activity, view);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Advances the looper clock by 400 ms, running messages due within that span, such as a
        // delayed first tip.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** A touch through the window, as a finger gives it, on the middle of the view. */
    private void touch(int action, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. x and y are
        // window coordinates of the view's centre: a 200 by 50 view at (0, 100) is touched at
        // (100, 125). Dispatching through the activity gives the tip overlay the first chance to
        // take the event.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /**
     * Follows the first part from the tutorial entry in settings to the options screen. Raw
     * touches on a row land on the Welcome tip and only advance it, while tapping through the tip
     * selects the row. Next then opens TestOptionsActivity with group_ids {1} and tutorial_mode
     * set.
     */
    @Test
    public void firstPartStartedFromSettingsLeadsToTestOptions() {
        start();
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.settings_item, 0);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tutorial_linearlayout).performClick();
        // A full second lets the tutorial's delayed tip post and lay out before its size is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The Welcome tip, shown during a layout pass, is laid out over the list and takes the tap.
        assertTrue(tip().getWidth() > 0 && title().startsWith("Welcome!"));
        RecyclerView list = activity.findViewById(R.id.groups_recyclerview);
        touch(MotionEvent.ACTION_DOWN, list.getChildAt(1));
        touch(MotionEvent.ACTION_UP, list.getChildAt(1));
        ShadowLooper.idleMainLooper();
        assertEquals("Tap this topic to select it", title());
        // The touch went to the tip rather than the list, so nothing is selected yet.
        assertTrue(((GroupAdapter) list.getAdapter()).getSelectedIds().isEmpty());
        tap(list.getChildAt(1));
        // The next tip follows the row tap after a delay; 1700 ms is enough for it to appear.
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        assertEquals("Now tap the Next button", title());
        tap(activity.findViewById(R.id.next_framelayout));

        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertArrayEquals(new long[]{1}, options.getLongArrayExtra("group_ids"));
        assertTrue(options.getBooleanExtra("tutorial_mode", false));
    }

    /**
     * The row is tapped through its tip, and settings is opened before the delayed next tip is
     * due; when the delay passes, no tip appears on the screen that was left.
     */
    @Test
    public void leavingTheScreenBeforeTheNextTipShowsNoTip() {
        start();
        activity.startTutorial();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(null);
        tap(((RecyclerView) activity.findViewById(R.id.groups_recyclerview)).getChildAt(1));
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.settings_item, 0);
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        assertNull(tip());
    }

    @Test
    public void secondPartShowsTheListToolbarAndDrawerTips() {
        // Written before start() so the screen reads the second-part mode when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("tutorial_mode", "practice_tutorial_second_part").commit();
        start();

        // Each tap(null) advances past a tip that points at no view; the titles fix the order of
        // the list, search and toolbar tips.
        assertTrue(title().startsWith("Questions you flag"));
        tap(null);
        assertTrue(title().startsWith("The diagram reaches 100%"));
        tap(null);
        assertTrue(title().startsWith("Search lets you find"));
        tap(null);
        assertEquals("Tap this button to open a menu", title());
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is tapped through the tip. After the 700 ms wait
        // the drawer tips follow, so that tap opens the menu.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
            }
        }
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);

        assertTrue(title().startsWith("Personal Trainer"));
        tap(null);
        assertTrue(title().startsWith("Mock Test"));
        tap(null);
        assertTrue(title().startsWith("Highway Code"));
        tap(null);
        assertTrue(title().contains("Full Version"));
        // Skip on the last tip removes it at once, with no tip left showing.
        tip().findViewById(R.id.fscv_skip_button).performClick();
        assertNull(tip());
    }

    /**
     * Skip removes the tip, and a recreate after it shows none. Back during a tip closes the
     * tutorial without finishing the activity. After a skip, Back finishes the activity as usual.
     */
    @Test
    public void skippingOrGoingBackEndsTheTutorial() {
        start();
        activity.startTutorial();
        ShadowLooper.idleMainLooper();
        tip().findViewById(R.id.fscv_skip_button).performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(tip());
        // A skipped tutorial does not come back when the screen is recreated.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(tip());

        activity.startTutorial();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        assertNull(tip());
        assertFalse(activity.isFinishing());

        // After a skip, Back is Back.
        activity.startTutorial();
        ShadowLooper.idleMainLooper();
        tip().findViewById(R.id.fscv_skip_button).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
