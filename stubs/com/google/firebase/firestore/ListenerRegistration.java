package com.google.firebase.firestore;

/**
 * Stand-in for a Firestore listener registration.
 */
public interface ListenerRegistration {
    void remove();
}
