/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the in-memory
 * database of FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        try {
            database.write(path, value);
            return Task.forResult(null);
        } catch (RuntimeException e) {
            return Task.forException(e);
        }
    }

    /** Fires now with the current data, then after each change under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        listener.onDataChange(new DataSnapshot(database.read(path)));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(database.read(path)));
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
