/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot: the data read at one path.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Maps, lists and plain values; null for a missing node. */
    public Object getValue() {
        return value;
    }

    /** Builds the class back from the stored fields; stored fields it lacks are skipped. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    public long getChildrenCount() {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).size();
        }
        return value instanceof List ? ((List<?>) value).size() : 0;
    }
}
