package com.google.firebase.firestore;

/**
 * Stand-in for a snapshot's metadata. The in-memory store applies each write at once, so no
 * snapshot has pending writes.
 */
public class SnapshotMetadata {
    /** True while local writes are not yet stored. */
    public boolean hasPendingWrites() {
        // Always false in this stub, while Firestore reports true for local writes it has not yet
        // committed.
        return false;
    }
}
