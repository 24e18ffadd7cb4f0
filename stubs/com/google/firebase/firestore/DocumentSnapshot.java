package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for a Firestore document snapshot: the document's id and data, null when it does not
 * exist.
 */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }
}
