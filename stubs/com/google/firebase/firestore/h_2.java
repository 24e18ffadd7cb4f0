package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's snapshot listener: told of each new snapshot, or of an error.
 */
public interface h_2<T> {
    void a(T value, FirebaseFirestoreException error);
}
