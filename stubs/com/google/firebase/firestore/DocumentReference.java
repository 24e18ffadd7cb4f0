package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for a Firestore document reference.
 */
public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    /** A collection under this document. */
    public CollectionReference collection(String name) {
        return new CollectionReference(store, path + "/" + name);
    }

    /** Writes the data; with merge options it is merged into the document's present data. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // The options are ignored, and every call merges the whole map; in Firestore,
        // SetOptions.mergeFields merges only the named fields.
        return store.write(path, data, true);
    }

    /** Replaces the document with the data. */
    public Task<Void> set(Map<String, Object> data) {
        return store.write(path, data, false);
    }

    /** Removes the document. */
    public Task<Void> delete() {
        return store.delete(path);
    }

    /** Listens to the document: now, and after each change of it. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        List<Map<String, Object>> last = new ArrayList<>();
        return store.listen(() -> {
            Map<String, Object> data = store.documents.get(path);
            if (last.isEmpty() || !Objects.equals(last.get(0), data)) {
                last.clear();
                last.add(data == null ? null : new HashMap<>(data));
                listener.onEvent(new DocumentSnapshot(id, last.get(0)), null);
            }
        });
    }
}
