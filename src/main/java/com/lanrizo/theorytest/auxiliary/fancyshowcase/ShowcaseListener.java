/*
 * Receives the inflated tip layout right after the overlay is attached, so its views can be filled
 * in.
 */
package com.lanrizo.theorytest.auxiliary.fancyshowcase;

import android.view.View;

/**
 * Told when a showcase has inflated its custom layout, to fill it in.
 */
public interface ShowcaseListener {
    void onTipInflated(Showcase tip, View tipLayout);
}
