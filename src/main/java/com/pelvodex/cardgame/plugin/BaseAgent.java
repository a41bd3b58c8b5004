/*
 * Static entry points that the host activity calls through its lifecycle. The first onCreate
 * stores the update callback, loads local app data, settles GDPR consent and starts a geo update.
 * The geo callback may show the consent dialog, passes on the EU flag, and refreshes data once
 * enough seconds have passed since the last refresh; onResume repeats that refresh on a longer
 * interval. Consent results are saved in AppStart.cache and Constant and passed to every
 * registered GDPRListener. AppStart.initialize must therefore have run first, and a listener added
 * after init misses any result already reported.
 */
package com.pelvodex.cardgame.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.GeoUtils;
import com.pelvodex.cardgame.utils.LocalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk基类
 *
 */

public class BaseAgent {
    /**
     * Bound to the main looper, so posted dialog work runs on the UI thread whichever thread posts
     * it.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every onCreate and onResume; dialogs are built on whichever activity was set
     * last.
     */
    public static Activity currentActivity; //对应的Activity
    private static boolean initialized;
    /**
     * Set on the first onCreate; checkGdprDialog measures its 2-second window from this time.
     */
    private static long initTimeMillis;
    public static ISEUListener iseuListener;
    public static InfoUpdateCallback updateCallback;
    public static List<GDPRListener> gdprListener = new ArrayList<>();
    public static boolean gdprDialogShow = false;
    public static boolean isChildFacebook = false;

    static void checkGdprDialog() {

        if (DLog.isDebug())
            DLog.d("gdpr init confirm_gdpr=" + Constant.confirm_gdpr + ",iseu=" + Constant.iseu + ",agree=" + Constant.agreePolicy);
        // The dialog is needed only when the region flag is 1 and no choice has been saved. It is
        // dropped when more than 2000 ms have passed since the first onCreate, so a geo reply that
        // arrives after 3 s shows nothing.
        if (Constant.iseu == 1 && !Constant.confirm_gdpr) {//需要弹框
            long time = System.currentTimeMillis() - initTimeMillis;
            if (DLog.isDebug())
                DLog.d("gdpr timeout time=" + time);
            if (time <= 2000) {//如果超过2秒，就放弃弹框。
                if (DLog.isDebug())
                    DLog.d("gdpr show confirm_gdpr=" + Constant.confirm_gdpr + ",iseu=" + Constant.iseu + ",agree=" + Constant.agreePolicy);
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        new WebDialog(currentActivity).show();
                    }
                });
            }
        }
    }

    public static void onCreate(Activity activity, InfoUpdateCallback callback) {
        currentActivity = activity;
        try {
            // Only the first call runs init; initTimeMillis is recorded just before it, so the
            // GDPR window starts here.
            if (!initialized) {
                initTimeMillis = System.currentTimeMillis();
                init(callback);
                initialized = true;
            }
        } catch (Exception e) {
            DLog.e("onCreate error!", e);
        }
    }

    public static void init(InfoUpdateCallback callback) {
        try {
            updateCallback = callback;
            AppManager.getInstance().initLocalAppData();
            // A saved choice is reported to the listeners at once.
            if (Constant.confirm_gdpr) {
                if (Constant.agreePolicy) {
                    gdprAgree();
                } else {
                    gdprDisagree();
                }
            } else {
                // With no saved choice, after 2500 ms the listeners get disagree, unless the
                // dialog was marked as shown or a choice was saved in the meantime; in that last
                // case the saved choice is reported.
                if (Constant.showPolicy) {
                    HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!gdprDialogShow) {
                                if (Constant.confirm_gdpr) {
                                    if (Constant.agreePolicy) {
                                        gdprAgree();
                                    } else {
                                        gdprDisagree();
                                    }
                                } else {
                                    gdprDisagree();
                                }
                            }
                        }
                    }, 2500);
                }
            }
            // Runs after either consent branch and starts the geo lookup, whose callback may show
            // the dialog.
            updateInfo();
        } catch (Exception e) {
            DLog.e("init error!", e);
        }
    }

    public static void updateInfo() {
        updateInfo(null);
    }

    public static void updateInfo(final InfoUpdateCallback callback) {
        // A null callback keeps the one stored by init, so a plain updateInfo() call never clears
        // it.
        if (callback != null) {
            updateCallback = callback;
        }
        GeoUtils.updateGeo(new InfoUpdateCallback() {
            @Override
            public void onCall() {
                if (Constant.showPolicy) {
                    checkGdprDialog();
                }
                if (iseuListener != null) {
                    iseuListener.iseu(Constant.iseu);
                }
                // The current time is turned into seconds before it is compared with the stored
                // update time. With the default startUpdateTime of 0, any non-negative gap
                // triggers a refresh.
                if (System.currentTimeMillis() / 1000 - AppStart.cache.getLong(Constant.APP_UPDATE_DATA_TIME) >= Constant.startUpdateTime) {
                    AppManager.getInstance().updateData();
                }
            }
        });
    }

    public static void onResume(Activity activity) {
        currentActivity = activity;
        long diff = System.currentTimeMillis() / 1000 - AppStart.cache.getLong(Constant.APP_UPDATE_DATA_TIME);
        if (DLog.isDebug())
            DLog.d("update data time==>" + Constant.onresumeUpdateTime + ",diff==>" + diff);
        // With onresumeUpdateTime at 21600 seconds, a resume 5 hours after the last update skips
        // the refresh, and one after 7 hours runs it.
        if (diff >= Constant.onresumeUpdateTime) {
            AppManager.getInstance().updateData();
        }
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        // All GDPR listeners are dropped, so they must be registered again to hear later consent
        // results.
        if (gdprListener.size() > 0) {
            gdprListener.clear();
        }
    }

    public static void updateGeo() {
        try {
            GeoUtils.updateGeo(null);

        } catch (Exception e) {
            DLog.e("updateGeo error", e);
        }
    }

    public static String getGeo() {
        return Constant.cty;
    }

    public static String getAreaCode() {
        return LocalUtils.getAreaCode();
    }

    public static void setDebug(boolean value) {
        DLog.setDebug(value);
    }

    public static void showPolicy() {
        new WebDialog(currentActivity).show();
    }

    public static void setGDPRListener(GDPRListener l) {
        if (l != null) {
            gdprListener.add(l);
        }
    }

    public static void gdprAgree() {
        for (GDPRListener listener : gdprListener) {
            listener.agree();
        }
    }

    public static void gdprDisagree() {
        for (GDPRListener listener : gdprListener) {
            listener.disagree();
        }
    }

    /**
     * Only one EU listener is kept: a later non-null listener replaces it, and null is ignored.
     */
    public static void setIseuListener(ISEUListener listener) {
        if (listener != null) {
            iseuListener = listener;
        }
    }

    /**
     * Reads the value saved in the cache, not the in-memory Constant.iseu.
     */
    public static int isEu() {

        return AppStart.cache.getInt(Constant.APP_IS_EU);

    }

    public static void autoShowPolicy(boolean value) {
        Constant.showPolicy = value;
    }

    /**
     * Both flags are saved in memory and in the cache before listeners are told. updateCallback
     * runs only when Constant.isLoadComplete is true and a callback has been stored.
     */
    public static void setPolicyResult(boolean agree) {
        Constant.agreePolicy = agree;
        AppStart.cache.putBoolean(Constant.AGREE_POLICY, Constant.agreePolicy);
        Constant.confirm_gdpr = true;
        AppStart.cache.putBoolean(Constant.CONFIRM_GDPR, Constant.confirm_gdpr);
        if (agree) {
            gdprAgree();
        } else {
            gdprDisagree();
        }
        if (Constant.isLoadComplete && updateCallback != null) {
            updateCallback.onCall();
        }
    }
}
