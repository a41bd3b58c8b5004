/*
 * Checks whether the file at a given path can be opened for reading. If it cannot, on Android 6.0
 * or later it asks the user for external storage read permission, but only when that permission is
 * not yet granted. The method returns true only when the open succeeded. The permission answer
 * arrives later through the activity, so a call that shows the dialog still returns false.
 */
package com.quareto.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ObbHelper {

    /**
     * Passed unchanged to requestPermissions, so the activity's permission result callback
     * receives 0 for this request.
     */
    private int requestCode = 0;

    public boolean ReadPermission(Activity activity, String path){
        BufferedReader bf = null;
        File file = new File(path);
        boolean IsFail = true;
        try {
            // Opening the reader is the whole test: no bytes are read, and any IOException,
            // including a missing file, counts as failure.
            bf = new BufferedReader(new FileReader(file));
            IsFail = false;
        } catch (IOException e) {
            IsFail = true;
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException ignored) {
                }
            }
        }
        //6.0以上处理方法
        if (IsFail && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //没有用户授权 向用户请求该权限
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
        return !IsFail;
    }
}
