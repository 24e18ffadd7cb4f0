package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's set options: c() gives the merging set.
 */
public final class f0_2 {
    private static final f0_2 MERGE = new f0_2();

    private f0_2() {
    }

    public static f0_2 c() {
        return MERGE;
    }
}
