package com.google.firebase.functions;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for a callable cloud function: the call is logged under the tag FirebaseFunctions and
 * does the server's work on the signed-in user's data in the Firestore replacement.
 * "resetStatistics" removes the test logs of the given db dated before the given time;
 * "resetFlags" unflags the flags of that db dated before it. The result is the number of
 * documents changed. Without a user, or for another name, the call fails.
 */
public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /**
     * Does the work at once on the calling thread and returns an already finished task, while
     * Firebase sends the call to the server and completes later.
     */
    public Task<HttpsCallableResult> call(Object data) {
        Log.i("FirebaseFunctions", name + " " + data);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String collection = name.equals("resetStatistics") ? "TestLogs" : name.equals("resetFlags") ? "FlagInfo" : null;
        if (user == null || collection == null) {
            // Fails with IllegalStateException, while Firebase fails with
            // FirebaseFunctionsException.
            return Tasks.forException(new IllegalStateException(user == null ? "Not signed in" : "No function " + name));
        }
        Map<?, ?> arguments = (Map<?, ?>) data;
        long time = ((Number) arguments.get("time")).longValue();
        CollectionReference documents = FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                .collection("apps").document("ttUK").collection(collection);
        int changed = 0;
        for (DocumentChange result : documents.whereEqualTo("db", arguments.get("db")).get().getResult().getDocumentChanges()) {
            if (((Number) result.getDocument().getData().get("date")).longValue() < time) {
                DocumentReference document = documents.document(result.getDocument().getId());
                if (collection.equals("TestLogs")) {
                    document.delete();
                } else {
                    document.set(Collections.singletonMap("flagged", false), SetOptions.merge());
                }
                changed++;
            }
        }
        return Tasks.forResult(new HttpsCallableResult(changed));
    }
}
