/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database): a small
 * in-memory database, one tree of values under slash paths, with value listeners. Objects are
 * mapped to and from the tree by Jackson.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Map<String, Object> root = new LinkedHashMap<>();
    /** Each listener with the path it was added at; one listener may be at several paths. */
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    static String[] keys(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    /** Reads the node at a path as plain maps, lists and values; null when missing. */
    synchronized Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Replaces the node at a path with the value's tree, then tells the listeners concerned. */
    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        List<Map.Entry<String, ValueEventListener>> concerned = new ArrayList<>();
        synchronized (this) {
            String[] keys = keys(path);
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (Map<String, Object>) child;
            }
            Object tree = copy(value);
            if (tree == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], tree);
            }
            String changed = String.join("/", keys);
            for (Map.Entry<String, ValueEventListener> entry : listeners) {
                String watched = entry.getKey();
                if (changed.startsWith(watched + "/") || watched.startsWith(changed + "/") || watched.equals(changed)) {
                    concerned.add(entry);
                }
            }
        }
        for (Map.Entry<String, ValueEventListener> entry : concerned) {
            boolean stillListening;
            synchronized (this) {
                stillListening = listeners.contains(entry);
            }
            if (stillListening) {
                entry.getValue().onDataChange(new DataSnapshot(read(entry.getKey())));
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new AbstractMap.SimpleImmutableEntry<>(String.join("/", keys(path)), listener));
    }

    /** Detaches the listener from this path only. */
    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.remove(new AbstractMap.SimpleImmutableEntry<>(String.join("/", keys(path)), listener));
    }

    /** A deep copy as the JSON tree that the database keeps. */
    static Object copy(Object value) {
        if (value == null) {
            return null;
        }
        try {
            return MAPPER.readValue(MAPPER.writeValueAsBytes(value), Object.class);
        } catch (IOException e) {
            throw new DatabaseException("can't store " + value.getClass().getName(), e);
        }
    }

    static class DatabaseException extends RuntimeException {
        DatabaseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
