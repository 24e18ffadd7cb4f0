/*
 * Hosts the main screens in content_frame under a toolbar and a navigation drawer, and is the host
 * the practice screen calls for titles, the back arrow, the drawer lock and the tutorial. A first
 * start counts the launch and shows the practice screen. Every start sets the unlock row, which is
 * set again whenever PurchaseManager's tiers change, and for a signed-in user logs in to purchases
 * and starts a full cloud sync. Static helpers check the installer and call the reset cloud
 * functions.
 */
package com.lanrizo.theorytest.startscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.Showcase;

import java.util.HashMap;
import java.util.Map;

import app.billing.AuthHelper;
import app.billing.CloudSyncManager;
import app.billing.PurchaseManager;
import app.billing.SubscriptionPrefs;
import app.navigation.MainNavigationListener;
import app.practice.start.PracticeStartFragment;
import app.settings.ui.OverallSettingsFragment;
import app.unlock.RewardManager;
import app.unlock.UnlockSheetFragment;

/**
 * The start screen: a toolbar, the drawer and the screen chosen in it, first the practice screen.
 */
public class MainActivity extends AppCompatActivity implements MainNavigationListener,
        PracticeStartFragment.NavigationHost, RewardManager.SocialShareListener {
    private static final String AMAZON_INSTALLER = "com.amazon.venezia";

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerArrowDrawable navigationIcon;
    /**
     * Decides what the toolbar's navigation button does; showBackArrow keeps it in step with the
     * icon.
     */
    private boolean backArrowShown;

    /** True when the Amazon app store installed the app. */
    public static boolean isAmazonBuild(Activity activity) {
        // getInstallerPackageName may return null, and equals on the constant then gives false.
        return AMAZON_INSTALLER.equals(activity.getPackageManager().getInstallerPackageName(activity.getPackageName()));
    }

    public static Task<String> firebaseFunctionResetStatistics(FirebaseFunctions functions, long resetTime) {
        return callFunction(functions, "resetStatistics", resetTime);
    }

    public static Task<String> firebaseFunctionResetFlags(FirebaseFunctions functions, long resetTime) {
        return callFunction(functions, "resetFlags", resetTime);
    }

    /** Asks the cloud to apply a reset made here at time to the user's other devices. */
    private static Task<String> callFunction(FirebaseFunctions functions, String name, long time) {
        Map<String, Object> data = new HashMap<>();
        data.put("time", time);
        data.put("db", "adi");
        // Sends the time and the db name "adi" to the named callable and turns the returned data
        // into a string; if the call fails, getResult throws inside continueWith, so the returned
        // task fails too.
        return functions.getHttpsCallable(name).call(data)
                .continueWith(task -> String.valueOf(task.getResult().getData()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationIcon = new DrawerArrowDrawable(this);
        toolbar.setNavigationIcon(navigationIcon);
        // One button does both jobs: with the arrow shown it acts as back, and otherwise it opens
        // the drawer.
        toolbar.setNavigationOnClickListener(v -> {
            if (backArrowShown) {
                onBackPressed();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        // Observed with this activity as owner, so the updates stop when it is destroyed.
        PurchaseManager.tiers.observe(this, tiers -> {
            refreshNavigationMenu();
            // A new tier may lock or unlock topics, so the practice screen on show rebuilds its list.
            Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // getView is null before the fragment's view exists or after it is gone, so the list
            // is rebuilt only when there is one on show.
            if (screen instanceof PracticeStartFragment && screen.getView() != null) {
                ((PracticeStartFragment) screen).setupGroupList();
            }
        });
        refreshNavigationMenu();
        // On recreation the fragment manager restores the screen on show, so neither the count nor
        // the first screen is repeated.
        if (savedInstanceState == null) {
            // Each launch is counted, not a recreation; the practice list asks for a review from the 5th on.
            SharedPreferences prefs = getSharedPreferences("app_settings", MODE_PRIVATE);
            prefs.edit().putInt("launches_count", prefs.getInt("launches_count", 0) + 1).apply();
            showScreen(PracticeStartFragment.newInstance(false));
        }

        // Runs on every creation, recreations included.
        FirebaseUser user = AuthHelper.CurrentUserHolder.getCurrentUser();
        if (user != null) {
            PurchaseManager.INSTANCE.logIn(user);
            new CloudSyncManager(this, FirebaseFirestore.getInstance()).syncAll();
        }
    }

    private void showScreen(Fragment fragment) {
        // Screens are replaced without a back stack, so back leaves the activity rather than
        // returning to an earlier screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.practice_item) {
            showScreen(PracticeStartFragment.newInstance(false));
        } else if (id == R.id.settings_item) {
            showScreen(OverallSettingsFragment.newInstance());
        } else if (id == R.id.unlock_item) {
            // The unlock sheet opens as a dialog over the current screen instead of replacing it.
            new UnlockSheetFragment().show(getSupportFragmentManager(), "unlock");
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true lets NavigationView show the item as selected.
        return true;
    }

    /** Back ends a running practice tutorial, whose tip is on show, before it leaves the screen. */
    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (screen instanceof PracticeStartFragment && ((PracticeStartFragment) screen).isTutorialRunning()
                && Showcase.shownIn(this) != null) {
            ((PracticeStartFragment) screen).resetTutorial();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void setScreenTitle(String title, boolean backArrow) {
        setTitle(title);
        showBackArrow(backArrow);
    }

    @Override
    public void showBackArrow(boolean show) {
        backArrowShown = show;
        // Progress 1 draws the arrow and 0 the three-line menu icon.
        navigationIcon.setProgress(show ? 1f : 0f);
    }

    /** A disabled drawer does not open by swiping; the menu button still opens it. */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public View getToolbar() {
        return toolbar;
    }

    @Override
    public void startTutorial() {
        // A new practice screen in tutorial mode replaces the one on show.
        showScreen(PracticeStartFragment.newInstance(true));
    }

    /** The tips need the screen, so the drawer closes. */
    @Override
    public void beginTutorial() {
        // Passing false closes it at once, without the slide.
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }

    /** A step may have changed the screen, so its menu is prepared again. */
    @Override
    public void onTutorialStepDone() {
        invalidateOptionsMenu();
    }

    @Override
    public void restorePurchases() {
        PurchaseManager.INSTANCE.restorePurchases();
    }

    @Override
    public NavigationView getNavigationView() {
        return navigationView;
    }

    /** The unlock row is offered only without a subscription. */
    @Override
    public void refreshNavigationMenu() {
        // Reads SubscriptionPrefs each time, so the row is right only if this runs again after the
        // subscription changes, as the tiers observer makes it do.
        navigationView.getMenu().findItem(R.id.unlock_item).setVisible(!new SubscriptionPrefs(this).isSubscribed());
    }
}
