package com.google.firebase.firestore;

import java.util.HashMap;

/**
 * Stand-in for a Firestore collection reference.
 */
public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, new HashMap<>());
    }

    /** The document with the id. */
    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }
}
