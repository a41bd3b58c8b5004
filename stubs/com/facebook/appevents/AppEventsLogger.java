/*
 * Stand-in for the Facebook SDK's AppEventsLogger: logs the app's activation, which needs the
 * SDK initialised.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
