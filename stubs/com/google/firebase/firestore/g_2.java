package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for a Firestore document snapshot: the document's id and data, null when it does not
 * exist.
 */
public class g_2 {
    private final String id;
    private final Map<String, Object> data;

    g_2(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    /** True when the document exists. */
    public boolean a() {
        return data != null;
    }

    /** The data. */
    public Map<String, Object> d() {
        return data;
    }

    /** The document id. */
    public String f() {
        return id;
    }

    public SnapshotMetadata g() {
        return new SnapshotMetadata();
    }
}
