/*
 * Wraps Umeng analytics. applicationOnCreate reads UMENG_SWITCH into umengEnabled and initializes
 * UMConfigure with a device type chosen by DeviceUtil.isPad. onCreate, onResume, onPause and
 * onExit then route each call to MobclickAgent or UMGameAgent according to analyType. All four
 * return at once when the switch is false. Because analyType is shared static state read on every
 * call, setAnalyType should run before onCreate so the scenario set there matches the later
 * resume, pause and exit routing.
 */
package com.pelvodex.cardgame.data.analysis.platform;

import android.content.Context;

import com.pelvodex.cardgame.data.utils.YiException;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.DeviceUtil;
import com.pelvodex.cardgame.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import lombok.SneakyThrows;

public class UmengPla {
    /**
     * 分析类型 0：通用Normal 1：游戏Game 默认为1
     */
    public static final int ANALY_ON_NORMAL = 0;
    public static final int ANALY_ON_GAME = 1;
    /**
     * Defaults to game (1); setAnalyType accepts only 0 or 1.
     */
    private static int analyType = ANALY_ON_GAME;
    /**
     * Starts true, so the lifecycle methods run even if applicationOnCreate never ran;
     * applicationOnCreate overwrites it with the meta-data value.
     */
    private static boolean umengEnabled = true;

    /**
     * 必须在application类的oncreate中调用
     */
    public static void applicationOnCreate() {
        umengEnabled = SystemUtils.getMetaDataBoolean("UMENG_SWITCH");
        if (DLog.isDebug()) {
            DLog.d("UmengPla applicationOnCreate switch==>" + umengEnabled);
        }
        if (umengEnabled) {
            boolean isPad = DeviceUtil.isPad(AppStart.mApp);
            if (DLog.isDebug()) {
                DLog.d("UmengPla isPad ==>" + isPad);
            }
            // Tablets pass the literal 2 as the device type; other devices pass the SDK's phone
            // constant.
            if (isPad) {
                UMConfigure.init(AppStart.mApp,
                        2, null);
            } else {
                UMConfigure.init(AppStart.mApp,
                        UMConfigure.DEVICE_TYPE_PHONE, null);
            }

            // SDK log output follows the app's debug flag.
            UMConfigure.setLogEnabled(DLog.isDebug());//开启debug
        }
    }

    /**
     * 设置分析类型 0：通用  1：游戏
     */
    @SneakyThrows
    public static void setAnalyType(int analyType) {
        // Any other value, for example 2, throws YiException and leaves analyType unchanged;
        // @SneakyThrows lets that checked exception propagate without a throws clause.
        if (analyType != ANALY_ON_NORMAL && analyType != ANALY_ON_GAME) {
            throw new YiException("Umeng AnalyType must be 0(Normal) or 1(Game), default 1");
        }
        UmengPla.analyType = analyType;
    }

    public static void onCreate(final Context context) {
        if (!umengEnabled) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("UmengPla onCreate");
        }
        try {
            // Normal mode sets both agents to the normal scenario and skips UMGameAgent.init. Game
            // mode sets the game scenario on both agents and then initializes UMGameAgent.
            if (analyType == ANALY_ON_NORMAL) {
                if (DLog.isDebug()) {
                    DLog.d("UmengPla set Normal Scenario");
                }
                //通用型统计
                MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
                UMGameAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);

            } else {
                if (DLog.isDebug()) {
                    DLog.d("UmengPla set Game Scenario");
                }
                //游戏场景服务
                MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_GAME);
                UMGameAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_GAME);
                UMGameAgent.init(context);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void onResume(Context context) {
        if (!umengEnabled) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("UmengPla onResume");
        }
        try {
            // Normal mode uses MobclickAgent and game mode UMGameAgent, the same agent onCreate
            // prepared for that mode.
            if (analyType == ANALY_ON_NORMAL) {
                //通用型统计
                MobclickAgent.onResume(context);
            } else {
                UMGameAgent.onResume(context);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void onPause(Context context) {
        if (!umengEnabled) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("UmengPla onPause");
        }
        try {
            // Pairs with onResume through the same agent choice.
            if (analyType == ANALY_ON_NORMAL) {
                //通用型统计
                MobclickAgent.onPause(context);
            } else {
                UMGameAgent.onPause(context);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void onExit(Context context) {
        if (!umengEnabled) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("UmengPla onExit");
        }
        try {
            // Process termination is handed to the matching agent's onKillProcess; exceptions are
            // logged rather than thrown.
            if (analyType == ANALY_ON_NORMAL) {
                //通用型统计
                MobclickAgent.onKillProcess(context);
            } else {
                UMGameAgent.onKillProcess(context);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

}
