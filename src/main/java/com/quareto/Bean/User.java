/*
 * Record stored under each user id in the database's users path; extra fields found in stored data
 * are skipped when it is read back.
 */
package com.quareto.Bean;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class User {

    public String Data1;
    public String Data2;

    public User() {
        // Default constructor required for calls to
        // DataSnapshot.getValue(User.class)
    }

    public User(String data1, String data2) {
        this.Data1 = data1;
        this.Data2 = data2;
    }

}
