/*
 * Lets hosted screens drive the activity's toolbar title, back arrow and drawer, reach its toolbar
 * view, step through the tutorial and ask for purchases to be restored.
 */
package app.navigation;

import android.view.View;

/**
 * Implemented by the main activity for the screens it hosts.
 */
public interface MainNavigationListener {
    void setScreenTitle(String title, boolean backArrow);

    void showBackArrow(boolean show);

    void setDrawerEnabled(boolean enabled);

    View getToolbar();

    /** Opens the practice screen with its tutorial. */
    void startTutorial();

    /** Called by a screen when its tutorial begins. */
    void beginTutorial();

    void onTutorialStepDone();

    void restorePurchases();
}
