/*
 * Carries one save's name, device, date and data as public strings.
 */
package com.android.Bean;

public class CloudSave {
    public String name;
    public String device;
    public String date;
    public String data;

    /**
     * Builds a save with every field left null.
     */
    public CloudSave() {
    }

    public CloudSave(String name, String device, String date, String data) {
        this.name = name;
        this.device = device;
        this.date = date;
        this.data = data;
    }
}
