/*
 * Application subclass whose onCreate starts the SDK and then the Firebase, Adjust, Facebook and
 * Umeng set-up, one after another in that fixed order.
 */
package com.pelvodex.cardgame.plugin;

import android.app.Application;

import com.pelvodex.cardgame.data.analysis.platform.AdjustPla;
import com.pelvodex.cardgame.data.analysis.platform.FacebookPla;
import com.pelvodex.cardgame.data.analysis.platform.UmengPla;
import com.pelvodex.cardgame.data.firebase.FirebaseSdkAgent;

/**
 * 应用入口：启动 SDK，并在 Application onCreate 中初始化 Firebase 和统计平台
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // mApp is set before initialize() runs, so code reached from it and from the later inits
        // can use it; SystemUtils reads it for meta-data and network state.
        AppStart.mApp = this;
        AppStart.getInstance().initialize();
        FirebaseSdkAgent.init();
        AdjustPla.applicationOnCreate();
        FacebookPla.applicationOnCreate();
        UmengPla.applicationOnCreate();
    }
}
