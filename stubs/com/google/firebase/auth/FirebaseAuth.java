package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (a sign-in service that can't be had here). Nobody is signed in
 * until signIn is called, which only a test does.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * FirebaseAuth has no such method; here the given user just becomes current.
     */
    public void signIn(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }
}
