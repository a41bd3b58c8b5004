/*
 * Stand-in for Umeng's MobclickAgent: keeps its scenario and counts the lifecycle calls.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Lifecycle calls only count or set flags here, and nothing reaches Umeng's servers.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL, E_UM_GAME
    }

    public static EScenarioType scenario;
    public static int resumes;
    public static int pauses;
    public static boolean killed;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenario = type;
    }

    public static void onResume(Context context) {
        resumes++;
    }

    public static void onPause(Context context) {
        pauses++;
    }

    public static void onKillProcess(Context context) {
        killed = true;
    }
}
