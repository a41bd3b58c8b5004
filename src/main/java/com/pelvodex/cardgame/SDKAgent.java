package com.pelvodex.cardgame;

import android.app.Activity;

import com.pelvodex.cardgame.data.analysis.platform.GameAnalyticsPla;
import com.pelvodex.cardgame.data.analysis.platform.UmengPla;
import com.pelvodex.cardgame.plugin.BaseAgent;

/**
 * The SDK's calls for the game; BaseAgent's public calls are its own. The lifecycle calls also
 * reach the analytics platforms that follow the activity.
 */
public class SDKAgent extends BaseAgent {

    public static void onCreate(Activity activity) {
        BaseAgent.onCreate(activity, null);
        GameAnalyticsPla.initSDK(activity);
        UmengPla.onCreate(activity);
    }

    public static void onResume(Activity activity) {
        BaseAgent.onResume(activity);
        UmengPla.onResume(activity);
    }

    public static void onPause(Activity activity) {
        BaseAgent.onPause(activity);
        UmengPla.onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        UmengPla.onExit(activity);
        BaseAgent.onDestroy(activity);
    }
}
