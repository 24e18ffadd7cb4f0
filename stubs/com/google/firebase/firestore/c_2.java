package com.google.firebase.firestore;

/**
 * Stand-in for a change of one document in a query's result.
 */
public class c_2 {
    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final g_2 document;

    c_2(Type type, g_2 document) {
        this.type = type;
        this.document = document;
    }

    public Type c() {
        return type;
    }

    public g_2 b() {
        return document;
    }
}
