package com.google.firebase.firestore;

import java.util.List;

/**
 * Stand-in for a query snapshot: the changes since the listener's previous snapshot.
 */
public class d0_2 {
    private final List<c_2> changes;

    d0_2(List<c_2> changes) {
        this.changes = changes;
    }

    public List<c_2> c() {
        return changes;
    }

    public SnapshotMetadata k() {
        return new SnapshotMetadata();
    }
}
