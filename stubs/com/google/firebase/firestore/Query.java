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
    public Query u(String field, Object value) {
        Map<String, Object> more = new HashMap<>(filters);
        more.put(field, value);
        return new Query(store, path, more);
    }

    /** Keeps the documents whose field equals the value. */
    public Query v(String field, Object value) {
        return u(field, value);
    }

    private Map<String, Map<String, Object>> results() {
        Map<String, Map<String, Object>> results = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> document : store.documents.entrySet()) {
            String documentPath = document.getKey();
            if (!documentPath.startsWith(path + "/") || documentPath.indexOf('/', path.length() + 1) >= 0) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                match &= FirebaseFirestore.matches(document.getValue().get(filter.getKey()), filter.getValue());
            }
            if (match) {
                results.put(documentPath.substring(path.length() + 1), new HashMap<>(document.getValue()));
            }
        }
        return results;
    }

    /** The results now, each as an added document. */
    public Task<d0_2> get() {
        List<c_2> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> result : results().entrySet()) {
            documents.add(new c_2(c_2.Type.ADDED, new g_2(result.getKey(), result.getValue())));
        }
        return Tasks.forResult(new d0_2(documents));
    }

    /** Listens to the results: the first snapshot adds them all, later ones hold the changes. */
    public s_2 b(h_2<d0_2> listener) {
        Map<String, Map<String, Object>> seen = new HashMap<>();
        boolean[] delivered = {false};
        return store.listen(() -> {
            Map<String, Map<String, Object>> now = results();
            List<c_2> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> result : now.entrySet()) {
                Map<String, Object> before = seen.get(result.getKey());
                if (before == null || !before.equals(result.getValue())) {
                    changes.add(new c_2(before == null ? c_2.Type.ADDED : c_2.Type.MODIFIED,
                            new g_2(result.getKey(), result.getValue())));
                }
            }
            for (Map.Entry<String, Map<String, Object>> old : seen.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    changes.add(new c_2(c_2.Type.REMOVED, new g_2(old.getKey(), old.getValue())));
                }
            }
            seen.clear();
            seen.putAll(now);
            if (!changes.isEmpty() || !delivered[0]) {
                delivered[0] = true;
                listener.a(new d0_2(changes), null);
            }
        });
    }
}
