package com.google.firebase.firestore;

/**
 * Stand-in for a Firestore error with its code.
 */
public class FirebaseFirestoreException extends Exception {
    public enum a_2 {
        PERMISSION_DENIED,
        UNAVAILABLE
    }

    private final a_2 code;

    public FirebaseFirestoreException(String message, a_2 code) {
        super(message);
        this.code = code;
    }

    public a_2 a() {
        return code;
    }
}
