/*
 * Holds queued showcases and shows them in order: start takes the next one and gives it a dismiss
 * listener that calls start again.
 */
package com.lanrizo.theorytest.auxiliary.fancyshowcase;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Shows showcases one after another: each dismissed showcase brings the next.
 */
public class ShowcaseSequence {
    private final Queue<Showcase> showcases = new ArrayDeque<>();
    private Showcase current;

    public void add(Showcase showcase) {
        showcases.add(showcase);
    }

    public void start() {
        // An empty queue leaves current null, and that ends the sequence.
        current = showcases.poll();
        if (current != null) {
            current.setDismissListener(dismissed -> start());
            current.show();
        }
    }

    /** Ends the sequence: the showcase on screen goes and the rest are dropped. */
    public void finish() {
        showcases.clear();
        if (current != null) {
            // The listener is removed first so that this dismiss does not start another showcase.
            current.setDismissListener(null);
            current.dismiss();
            current = null;
        }
    }
}
