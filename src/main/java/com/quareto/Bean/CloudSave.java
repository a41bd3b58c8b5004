/*
 * Plain record of one cloud save: its name, source device, date and data payload, all kept as
 * public strings.
 */
package com.quareto.Bean;

public class CloudSave {
    public String name;
    public String device;
    public String date;
    public String data;
    public CloudSave()
    {

    }
    public CloudSave(String name, String device, String date, String data)
    {
        this.name = name;
        this.device = device;
        this.date = date;
        this.data = data;
    }
}
