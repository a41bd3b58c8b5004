package com.quareto.fabledgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvodex.cardgame.plugin.BaseAgent;
import com.pelvodex.cardgame.plugin.Constant;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: waiting for the SDK's background work, reading what reached Unity, and
 * letting the SDK start again in the next test (its statics live as long as the test JVM).
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The messages sent to Unity's SDKHelper.SDKCallback. */
    static List<String> callbacks() {
        List<String> result = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String line : UnityPlayer.messages) {
                if (line.startsWith("SDKHelper.SDKCallback: ")) {
                    result.add(line.substring("SDKHelper.SDKCallback: ".length()));
                }
            }
        }
        return result;
    }

    /** Forgets the previous test's messages and geo interval, and lets BaseAgent.onCreate run init again. */
    static void resetSdk() throws Exception {
        UnityPlayer.messages.clear();
        Field initialized = BaseAgent.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        BaseAgent.gdprListener.clear();
        BaseAgent.gdprDialogShow = false;
        BaseAgent.updateCallback = null;
        Constant.geoUpdateTime = 0;
    }
}
