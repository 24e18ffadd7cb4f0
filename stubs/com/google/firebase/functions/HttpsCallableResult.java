package com.google.firebase.functions;

/**
 * Stand-in for the result of a callable cloud function.
 */
public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
