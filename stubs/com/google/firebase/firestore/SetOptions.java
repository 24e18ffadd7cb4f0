package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's set options: merge() gives the merging set.
 */
public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
