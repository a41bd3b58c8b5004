/*
 * Keeps a list of cloud saves capped at SaveMax, dropping the oldest entries as new ones are
 * added.
 */
package com.android.Bean;

import java.util.ArrayList;

public class AllCloudSave {
    public int SaveMax = 5;
    public ArrayList<CloudSave> allCloudSaveFile = new ArrayList<>();

    public void AddSave(CloudSave save) {
        if (allCloudSaveFile == null)
            allCloudSaveFile = new ArrayList<CloudSave>();
        // Trims to SaveMax-1 before adding: with SaveMax 5 and five saves, index 0 goes, leaving
        // five after the add.
        while (allCloudSaveFile.size()>SaveMax-1){
            allCloudSaveFile.remove(0);
        }
        allCloudSaveFile.add(save);
    }
}
