/*
 * Holds two string values per device; @IgnoreExtraProperties lets Firebase skip unknown keys when
 * reading into it.
 */
package com.android.Bean;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class User {

    public String Data1;
    public String Data2;

    public User() {
    }

    public User(String data1, String data2) {
        this.Data1 = data1;
        this.Data2 = data2;
    }


}
