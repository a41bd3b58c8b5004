/*
 * Keeps cloud saves in the order they were added, capped at SaveMax; adding a save first drops the
 * oldest entries so the new one fits.
 */
package com.quareto.Bean;

import java.util.ArrayList;

public class AllCloudSave {
    public ArrayList<CloudSave> allCloudSaveFile ;
    public int SaveMax = 5;
    public AllCloudSave(){
        allCloudSaveFile = new ArrayList<CloudSave>();
    }
    public void AddSave(CloudSave cloudSave){
        if (allCloudSaveFile == null)
            allCloudSaveFile = new ArrayList<CloudSave>();
        // With SaveMax 5 and five saves held, index 0 is removed once, leaving four, and the new
        // save becomes the fifth.
        while (allCloudSaveFile.size() > (SaveMax - 1))
            allCloudSaveFile.remove(0);
        allCloudSaveFile.add(cloudSave);
    }
}
