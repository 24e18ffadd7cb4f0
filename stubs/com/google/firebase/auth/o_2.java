package com.google.firebase.auth;

/**
 * Stand-in for a Firebase Auth user (the sign-in service can't be had here): the user id and two
 * account flags, as given when the user was signed in.
 */
public class o_2 {
    private final String uid;
    private final boolean anonymous;
    private final boolean emailVerified;

    public o_2(String uid, boolean anonymous, boolean emailVerified) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.emailVerified = emailVerified;
    }

    /** The user id. */
    public String d0() {
        return uid;
    }

    /** True for an anonymous account. */
    public boolean e0() {
        return anonymous;
    }

    /** True once the account's email address is verified. */
    public boolean b() {
        return emailVerified;
    }
}
