package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore (a cloud database that can't be had here): a working in-memory
 * store of documents by path for the life of the process. Writes apply at once and complete real
 * gms Tasks; listeners are told on the main thread, at once and after every change. Numbers are
 * stored as Long and Double, as Firestore returns them.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();
    private FirebaseFirestoreException.Code writeFailure;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** A top-level collection. */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Makes every later write fail with the code, as the server's rules would; null lets them pass. */
    public void setWriteFailure(FirebaseFirestoreException.Code code) {
        writeFailure = code;
    }

    @SuppressWarnings("unchecked")
    Task<Void> write(String path, Map<String, Object> data, boolean merge) {
        // Firestore applies a write locally first, telling listeners, and rolls it back once the
        // server refuses it; here a refused write never touches the store or the listeners.
        if (writeFailure != null) {
            return Tasks.forException(new FirebaseFirestoreException("Write to " + path + " refused", writeFailure));
        }
        Map<String, Object> stored = merge && documents.containsKey(path)
                ? (Map<String, Object>) normalize(documents.get(path)) : new HashMap<>();
        mergeInto(stored, data);
        documents.put(path, stored);
        return changed();
    }

    /**
     * Deletes skip the writeFailure check, so they succeed here even while writes to the same path
     * fail, unlike a server whose rules refuse the delete.
     */
    Task<Void> delete(String path) {
        documents.remove(path);
        return changed();
    }

    private Task<Void> changed() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            post(listener);
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object value = entry.getValue();
            Object old = target.get(entry.getKey());
            if (value instanceof Map && old instanceof Map) {
                mergeInto((Map<String, Object>) old, (Map<String, Object>) value);
            } else {
                target.put(entry.getKey(), normalize(value));
            }
        }
    }

    /** A copy in which whole numbers are Long and fractions Double. */
    @SuppressWarnings("unchecked")
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return copy;
        }
        return value;
    }

    static boolean matches(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored != null && stored.equals(wanted);
    }

    /** Registers a listener that is run now and after every write, until removed. */
    ListenerRegistration listen(Runnable listener) {
        listeners.add(listener);
        post(listener);
        return () -> listeners.remove(listener);
    }

    private void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.run();
            }
        });
    }
}
