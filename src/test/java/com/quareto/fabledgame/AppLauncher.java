package com.quareto.fabledgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

/**
 * The start: Android's part, as Robolectric plays it. Starts the SDK servers' stand-in, the app
 * (BaseApplication) and UnityPlayerActivity through its whole lifecycle, lets the SDK's
 * background work finish, and prints what reached Unity. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    static final String CONFIG = "{\"version\":\"1\",\"cfg\":{\"pubid\":\"pub-1\",\"appid\":\"app-1\","
            + "\"update\":{\"onresume\":7200},\"adtype_ctrl\":{\"ad_delay\":30,\"biz_log_ctrl\":\"game:1,ad:0\","
            + "\"ad_weight\":[{\"weight\":\"50:50\"}]},"
            + "\"appinfo\":[{\"name\":\"gp\",\"pkgname\":\"com.android.vending\",\"uri\":\"market://details?id=\","
            + "\"weburl\":\"https://play.google.com/store/apps/details?id=\"}]}}";

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer().start();
        server.setConfig(CONFIG);
        server.setGeo("US", "1", "");
        try {
            ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
        System.out.println("Messages that reached Unity:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  " + message);
        }
    }
}
