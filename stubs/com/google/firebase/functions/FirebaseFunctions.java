package com.google.firebase.functions;

/**
 * Stand-in for Firebase Functions (server code that can't be had here): a callable does the
 * server's work on the Firestore replacement and logs the call.
 */
public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
