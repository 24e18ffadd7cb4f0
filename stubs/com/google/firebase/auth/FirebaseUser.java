package com.google.firebase.auth;

/**
 * Stand-in for a Firebase Auth user (the sign-in service can't be had here): the user id and two
 * account flags, as given when the user was signed in.
 */
public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;
    private final boolean emailVerified;

    /**
     * Firebase Auth's FirebaseUser is abstract; here a caller builds one directly.
     */
    public FirebaseUser(String uid, boolean anonymous, boolean emailVerified) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** True once the account's email address is verified. */
    public boolean isEmailVerified() {
        return emailVerified;
    }
}
