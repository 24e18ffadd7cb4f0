package com.google.firebase.firestore;

/**
 * Stand-in for a Firestore error with its code.
 */
public class FirebaseFirestoreException extends Exception {
    /**
     * Firestore's Code has many more values; only two exist here.
     */
    public enum Code {
        PERMISSION_DENIED,
        UNAVAILABLE
    }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
