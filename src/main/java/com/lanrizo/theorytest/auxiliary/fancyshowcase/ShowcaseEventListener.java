/*
 * Receives a showcase's generated id when it is shown and again when it is dismissed.
 */
package com.lanrizo.theorytest.auxiliary.fancyshowcase;

/**
 * Told when a showcase appears and when it goes.
 */
public interface ShowcaseEventListener {
    void onShown(String id);

    void onDismissed(String id);
}
