package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firestore query: the documents of one collection that equal every filter.
 */
public class Query {
    final FirebaseFirestore store;
    final String path;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore store, String path, Map<String, Object> filters) {
        this.store = store;
        this.path = path;
        this.filters = filters;
    }

    /** Keeps the documents whose field equals the value. */
    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(filters);
        more.put(field, value);
        return new Query(store, path, more);
    }

    private Map<String, Map<String, Object>> results() {
        // Results come from a HashMap in no set order, unlike Firestore, which orders query
        // results by document ID.
        Map<String, Map<String, Object>> results = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> document : store.documents.entrySet()) {
            String documentPath = document.getKey();
            if (!documentPath.startsWith(path + "/") || documentPath.indexOf('/', path.length() + 1) >= 0) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                // Each filter is looked up as a top-level key only, so a dotted field path does
                // not reach into a nested map as it does in Firestore.
                match &= FirebaseFirestore.matches(document.getValue().get(filter.getKey()), filter.getValue());
            }
            if (match) {
                results.put(documentPath.substring(path.length() + 1), new HashMap<>(document.getValue()));
            }
        }
        return results;
    }

    /** The results now, each as an added document. */
    public Task<QuerySnapshot> get() {
        List<DocumentChange> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> result : results().entrySet()) {
            documents.add(new DocumentChange(DocumentChange.Type.ADDED, new DocumentSnapshot(result.getKey(), result.getValue())));
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    /** Listens to the results: the first snapshot adds them all, later ones hold the changes. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Map<String, Map<String, Object>> seen = new HashMap<>();
        boolean[] delivered = {false};
        return store.listen(() -> {
            Map<String, Map<String, Object>> now = results();
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> result : now.entrySet()) {
                Map<String, Object> before = seen.get(result.getKey());
                if (before == null || !before.equals(result.getValue())) {
                    changes.add(new DocumentChange(before == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED,
                            new DocumentSnapshot(result.getKey(), result.getValue())));
                }
            }
            for (Map.Entry<String, Map<String, Object>> old : seen.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new DocumentSnapshot(old.getKey(), old.getValue())));
                }
            }
            seen.clear();
            seen.putAll(now);
            if (!changes.isEmpty() || !delivered[0]) {
                delivered[0] = true;
                listener.onEvent(new QuerySnapshot(changes), null);
            }
        });
    }
}
