/*
 * Starts the Adjust attribution SDK during application creation when the ADJUST_SWITCH meta-data
 * is true, building its config from the ADJUST_APPTOKEN meta-data and an environment that is
 * forced to sandbox or production. It then registers an activity lifecycle callback that passes
 * each activity resume and pause to the SDK. Events go through the two trackEvent overloads: the
 * string one wraps the token in an AdjustEvent and delegates to the other, which drops events the
 * SDK reports as invalid. getUserId exposes the SDK's device id. applicationOnCreate relies on
 * AppStart.mApp already being set.
 */
package com.pelvodex.cardgame.data.analysis.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.SystemUtils;

public class AdjustPla {
    /**
     * 必须在application onCreate 中运行
     */
    public static void applicationOnCreate() {
        // When this is false, no SDK config is created and no lifecycle callback is registered;
        // trackEvent and getUserId do not check the switch themselves.
        boolean switch_ = SystemUtils.getMetaDataBoolean("ADJUST_SWITCH");
        if (DLog.isDebug()) {
            DLog.d("AdjustPla switch==>" + switch_);
        }
        if (switch_) {
            try {
                String token = SystemUtils.getMetaDataInApp("ADJUST_APPTOKEN");
                String environment = SystemUtils.getMetaDataInApp("ADJUST_ENVIRONMENT");
                // An empty environment falls back to sandbox, and so does any value that is not
                // exactly one of the two SDK constants (a case-sensitive equals, so a misspelled
                // value also ends up in sandbox). Production is therefore used only on an exact
                // match.
                if (TextUtils.isEmpty(environment)) {
                    environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                    if (DLog.isDebug()) {
                        DLog.d("AdjustPla ADJUST_ENVIRONMENT is null!");
                    }
                } else {
                    if (!environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX) && !environment.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)) {
                        if (DLog.isDebug()) {
                            DLog.e("AdjustPla ADJUST_ENVIRONMENT is not valid!!! ADJUST_ENVIRONMENT==>" + environment + ", ADJUST_ENVIRONMENT will be set to sandbox!");
                        }
                        environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                    }
                }
                if (DLog.isDebug()) {
                    DLog.d("AdjustPla ADJUST_APPTOKEN=" + token);
                }
                AdjustConfig config = new AdjustConfig(AppStart.mApp, token, environment);
                // Verbose SDK logging is set here whatever the app's debug flag is.
                config.setLogLevel(LogLevel.VERBOSE);
                Adjust.onCreate(config);
                // This registration is what routes every activity's resume and pause through
                // AdjustLifecycleCallbacks to Adjust.onResume and Adjust.onPause.
                AppStart.mApp.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            } catch (Exception e) {
                // Any setup exception is logged and swallowed, so the app keeps starting without
                // Adjust.
                DLog.e("AdjustPla exception", e);
            }
        }
    }

    //发送adjust平台统计事件
    public static void trackEvent(String eventToken) {
        trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * Returns the Adjust device id, or an empty string when the SDK throws or has no id yet, so
     * callers never receive null.
     */
    public static String getUserId() {
        String userId = null;
        try {
            userId = Adjust.getAdid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        return userId;
    }

    /**
     * 发送adjust平台统计事件
     */
    public static void trackEvent(AdjustEvent event) {
        // Invalid events are only logged in debug builds and otherwise dropped silently; the
        // caller gets no signal.
        if (event.isValid()) {
            if (DLog.isDebug()) {
                DLog.d("AdjustPla send event");
            }
            Adjust.trackEvent(event);
        } else {
            if (DLog.isDebug()) {
                DLog.d("AdjustPla eventToken is invalid");
            }
        }
    }

    /**
     * Only resume and pause are forwarded; the other five callbacks do nothing.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            //ignore
        }

        @Override
        public void onActivityStarted(Activity activity) {
            //ignore
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // SDK exceptions are logged here so that a failure cannot escape into the activity's
            // resume.
            try {
                if (DLog.isDebug()) {
                    DLog.d("AdjustPla onResume");
                }
                Adjust.onResume();
            } catch (Exception e) {
                DLog.e(e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                if (DLog.isDebug()) {
                    DLog.d("AdjustPla onPause");
                }
                // Mirrors onActivityResumed, so each resume is paired with a pause reaching the
                // SDK.
                Adjust.onPause();
            } catch (Exception e) {
                DLog.e(e);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //ignore
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            //ignore
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            //ignore
        }
    }
}
