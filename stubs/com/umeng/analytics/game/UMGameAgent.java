/*
 * Stand-in for Umeng's UMGameAgent: keeps its scenario and whether it was initialised, and counts
 * the lifecycle calls.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {

    public static MobclickAgent.EScenarioType scenario;
    public static boolean initialized;
    public static int resumes;
    public static int pauses;
    public static boolean killed;

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        scenario = type;
    }

    public static void init(Context context) {
        initialized = true;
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
