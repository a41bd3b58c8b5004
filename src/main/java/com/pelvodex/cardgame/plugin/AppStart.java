/*
 * Runs one-time startup for the application process. It reads the debug flag, opens the shared
 * ACache, and returns early in any process other than the main one. In the main process it
 * increases a saved launch counter and records the start time. It also fills the installed-package
 * set on a background thread, reads the app key, picks a server domain from a weighted list stored
 * in the cache, installs the crash handler and creates the resource directory. State is shared
 * through static fields here and in Constant, so mApp must be assigned before initialize runs, and
 * cache can only be used after that.
 */
package com.pelvodex.cardgame.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvodex.cardgame.utils.ACache;
import com.pelvodex.cardgame.utils.CrashHandler;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.FileUtils;
import com.pelvodex.cardgame.utils.LocalUtils;
import com.pelvodex.cardgame.utils.SystemUtils;

import java.io.File;
import java.util.List;

/**
 * 应用启动项
 *
 */

public final class AppStart {

    /**
     * Created in initialize and then read by other classes such as BaseAgent, so it stays null
     * until initialize has run.
     */
    public static ACache cache;    //轻量级本地缓存
    /**
     * Used as the context throughout this class; it is assigned elsewhere and must be set before
     * initialize is called.
     */
    public static BaseApplication mApp;

    private AppStart() {
        super();
    }

    /**
     * Holder idiom: the nested class, and so the instance, is created only on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final AppStart instance = new AppStart();
    }

    public static AppStart getInstance() {
        return SingletonHolder.instance;
    }

    public void initialize() {

        //是否是调试模式
        DLog.setDebug(SystemUtils.getMetaDataInDeubg("APP_DEBUG"));//在manifest里的设置

        // The debug flag is set first so that every later DLog.isDebug check in this method sees
        // the manifest value.
        if (DLog.isDebug())
            DLog.d("AppStart", "initialize", null, null, null, "init SharedPrefrence！");

        // The cache is opened before the process check, so secondary processes can still use it.
        cache = ACache.get(mApp);
        // Only the main process goes on; other processes skip the counter, the domain choice, the
        // crash handler and the directory setup.
        if (!getInstance().isMainProcess(mApp)) {   //不是主进程直接返回
            if (DLog.isDebug())
                DLog.d("AppStart", "initialize", null, null, null, "is not MainProcess, return！");
            return;
        }

        //应用启动次数，首次启动记为0
        int start_times = cache.getInt("first_run_app");
        // A value of -1 starts the counter at 0; any other value is increased and written back, so
        // a stored 3 becomes 4. On that first run the logged value stays -1.
        if (start_times == -1) {
            cache.putInt("first_run_app", 0);
        } else {
            start_times++;
            cache.putInt("first_run_app", start_times);
        }

        Constant.appStartTime = System.currentTimeMillis();
        if (DLog.isDebug())
            DLog.d("AppStart", "initialize", null, null, null, "Application startup times : " + start_times);

        //获取包名列表
        new Thread(new Runnable() {
            public void run() {
                if (DLog.isDebug()) {
                    DLog.d("AppStart", "initialize", null, null, null, "Get the list of applications and network status of the phone installation");
                }
                // This runs off the calling thread, so code that reads INSTALL_PACKAGE_NAMES right
                // after initialize may still see the earlier set, which starts empty.
                Constant.INSTALL_PACKAGE_NAMES = SystemUtils.getInstalledPackages(mApp);
            }
        }).start();

        //获取应用appkey
        Constant.appkey = SystemUtils.getMetaDataInApp("APP_KEY");
        if (DLog.isDebug())
            DLog.d("AppStart", "initialize", null, null, null, "APP_KEY = " + Constant.appkey);

        //服务器域名
        Constant.currentDomain = getServerDomain();
        // With no domain in the cache, getServerDomain returns null and the built-in URL_BASE is
        // used.
        if (TextUtils.isEmpty(Constant.currentDomain)) {
            Constant.currentDomain = Constant.URL_BASE;
        }

        initCrashHandler();
        setupResourceDir();
    }


    /**
     * 初始化异常信息捕获类
     */
    private void initCrashHandler() {

        CrashHandler.getInstance().init(mApp);

    }


    /**
     * 本地资源文件路劲
     */
    private void setupResourceDir() {

        // Below Android M it uses external storage when an SD card is present, and otherwise the
        // internal files directory; from M onward it uses the disk cache path. Each path ends with
        // the special subfolder and a separator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (FileUtils.existSDCard()) {
                Constant.publicResourceDir = FileUtils.getExternalStoragePath().getPath() + File.separator + FileUtils.getSpecialPath() + File.separator;
            } else {
                Constant.publicResourceDir = mApp.getFilesDir().getAbsolutePath() + File.separator + FileUtils.getSpecialPath() + File.separator;
            }
        } else {
            Constant.publicResourceDir = FileUtils.getDiskCachePath(mApp) + File.separator + FileUtils.getSpecialPath() + File.separator;
        }
        // The directory is created here so that later file writes can expect it to exist.
        FileUtils.makeDirs(Constant.publicResourceDir);

    }


    /**
     * 判断当前进程是否为主进程.
     *
     * @param context
     * @return 判断SDK是否在主进程启动，当SDK需要在非主进程启动时(例如：独立的视频播放进程)，需要修改下逻辑
     */
    public boolean isMainProcess(Context context) {
        // The current pid is matched against the running processes, and the name found must equal
        // the package name exactly, so a process such as pkg:remote gives false. Any exception,
        // for example from a null process list, is logged and leaves the name null, which also
        // gives false.
        String processName = null;
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
        } catch (Exception e) {
            DLog.e(e);
        }
        return processName != null && processName.equals(context.getPackageName());
    }

    /**
     * 广告是否仍在延迟期内
     *
     * @return
     */
    public boolean isDelay() {
        // This is the time in milliseconds since Constant.firstStartTime; a negative value from a
        // clock set back is clamped to 1. ad_delay is in seconds, so with ad_delay 5 and 3000 ms
        // elapsed the ad is still delayed, while ad_delay 0 gives false once at least 1 ms has
        // passed.
        long delayTime = System.currentTimeMillis() - Constant.firstStartTime;
        if (delayTime < 0) {
            delayTime = 1;
        }
        if (delayTime <= Constant.ad_delay * 1000) {
            if (DLog.isDebug())
                DLog.d("ad is delay delayTime=" + delayTime + ",delay=" + Constant.ad_delay);
            return true;
        }
        return false;
    }

    private String getServerDomain() {

        // The cached value is either a single domain, returned unchanged, or a comma list such as
        // a.example|3,b.example|1, from which one domain is picked by weight.
        String url = cache.getString(Constant.APP_SERVER_DOMAIN);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String[] cdnValues = url.split(",");
        String server_url = url;
        //多个域名时按 "域名|权重" 选取
        if (cdnValues.length != 1) {
            int domainCount = cdnValues.length;
            int[] weightValues = new int[domainCount];
            String[] domainValues = new String[domainCount];

            for (int i = 0; i < domainCount; i++) {
                // An entry with no '|' makes substring throw; the error is logged and the entry
                // keeps weight 0 and a null domain.
                int index = cdnValues[i].indexOf("|");
                try {
                    domainValues[i] = cdnValues[i].substring(0, index);
                    weightValues[i] = Integer.parseInt(cdnValues[i].substring(index + 1));
                } catch (Exception e) {
                    weightValues[i] = 0;
                    DLog.e("get domain error", e);
                }
            }

            // A result of -1 means no entry was chosen, and the fixed URL_BASE is used instead.
            int iPos = pickWeightedIndex(weightValues);
            if (iPos != -1) {
                server_url = domainValues[iPos];
            } else {
                server_url = Constant.URL_BASE;//固有转发域名
            }
        }
        if (DLog.isDebug()) {
            DLog.d("app domain==>" + server_url);
        }
        return server_url;
    }

    /**
     * Subtracts each weight from the random draw in turn. With weights [3,1], a draw of 2 picks
     * index 0, and a draw of 3 drops to 0 after subtracting 3 and picks index 1. If the draw is
     * never below a remaining weight, the result is -1.
     */
    private int pickWeightedIndex(int[] weightValues) {
        int weightSum = 0;
        for (int weight : weightValues) {
            weightSum += weight;
        }
        int index = LocalUtils.getRandomNumber(weightSum);
        for (int j = 0; j < weightValues.length; j++) {
            if (index < weightValues[j]) {
                return j;
            }
            index -= weightValues[j];
        }
        return -1;
    }

}
