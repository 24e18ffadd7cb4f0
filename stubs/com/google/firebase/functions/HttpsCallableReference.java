package com.google.firebase.functions;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a callable cloud function: the call is logged under the tag FirebaseFunctions and
 * completes with the data it was given.
 */
public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        Log.i("FirebaseFunctions", name + " " + data);
        return Tasks.forResult(new HttpsCallableResult(data));
    }
}
