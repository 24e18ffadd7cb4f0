package com.google.firebase.firestore;

import java.util.List;

/**
 * Stand-in for a query snapshot: the changes since the listener's previous snapshot.
 */
public class QuerySnapshot {
    /**
     * Holds only the changes, while a Firestore snapshot also holds every matching document.
     */
    private final List<DocumentChange> changes;

    QuerySnapshot(List<DocumentChange> changes) {
        this.changes = changes;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }
}
