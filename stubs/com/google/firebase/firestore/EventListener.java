package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's snapshot listener: told of each new snapshot, or of an error.
 */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
