/*
 * Tests the SDK core that starts with UnityPlayerActivity: the startup callbacks and lifecycle
 * forwarding, geo lookup with host failover and caching, remote config download, caching and
 * refresh, the test-device config, app-info tags and the GDPR dialog. Each test gets a new
 * SdkServer serving config version 7 with CFG, counting requests by host and path, and able to
 * mark hosts as down. The SDK does its network work on background threads, so tests wait with
 * waitFor and read the results from Constant, AppStart.cache and SDKAgent, all static state reset
 * only partly by resetSdk. tearDown waits before stopping the server.
 */
package com.quareto.fabledgame;

import static com.quareto.fabledgame.AppTestSupport.callbacks;
import static com.quareto.fabledgame.AppTestSupport.resetSdk;
import static com.quareto.fabledgame.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvodex.cardgame.GDPRListener;
import com.pelvodex.cardgame.SDKAgent;
import com.pelvodex.cardgame.plugin.AppManager;
import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.plugin.Constant;
import com.pelvodex.cardgame.plugin.WebDialog;
import com.pelvodex.cardgame.utils.GeoUtils;
import com.unity3d.player.UnityPlayer;

import sdkserver.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * The base config; tests derive variants with String.replace, such as another pubid, zero ad
     * weights or an added geo interval, and the remote-config test checks each field it applies.
     */
    static final String CFG = "{\"pubid\":\"pub-1\",\"appid\":\"app-1\",\"update\":{\"onresume\":7200},\"icon\":\"icon.png\","
            + "\"adtype_ctrl\":{\"ad_delay\":30,\"sys_log_ctrl\":\"cty=US|DE&memory>0\",\"biz_log_ctrl\":\"game:1,ad:0\",\"adjust_purchase_token\":\"pt\","
            + "\"task_type\":2,\"ad_weight\":[{\"weight\":\"50:50\"}]},"
            + "\"appinfo\":[{\"name\":\"gp\",\"pkgname\":\"com.android.vending\",\"uri\":\"market://details?id=\"}]}";
    /**
     * The domain the app's startup settles on, as Constant.currentDomain shows; hosts such as
     * geo., g. and img. are built on it.
     */
    static final String DOMAIN = "sdk-domain.example";

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        server = new SdkServer().start();
        server.setConfig("{\"version\":\"7\",\"cfg\":" + CFG + "}");
    }

    @After
    public void tearDown() throws InterruptedException {
        // lets the SDK's requests in flight finish here rather than in the next test
        Thread.sleep(500);
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, which is what starts the SDK.
     */
    private ActivityController<UnityPlayerActivity> start() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test
    public void appStartSendsInitSettingAndForwardsLifecycle() throws Exception {
        ActivityController<UnityPlayerActivity> controller = start();
        // The first four callbacks of a startup, always in this order.
        assertEquals(Arrays.asList("PL_SetCloudState:1", "PL_SetShowLog:0", "PL_Test:0", "PL_Anti:0"), callbacks().subList(0, 4));
        // first_run_app is 0 after the first initialize and 1 after any later one.
        assertEquals(0, AppStart.cache.getInt("first_run_app"));
        assertEquals("YOUR_APP_KEY", Constant.appkey);
        assertEquals(DOMAIN, Constant.currentDomain);
        UnityPlayer player = controller.get().mUnityPlayer;
        controller.pause().stop().destroy();
        // player.calls records the lifecycle calls forwarded to Unity in order: resume comes
        // before the last pause, and that pause before quit.
        List<String> calls = player.calls;
        assertTrue(calls.indexOf("resume") < calls.lastIndexOf("pause"));
        assertTrue(calls.lastIndexOf("pause") < calls.indexOf("quit"));

        AppStart.getInstance().initialize();
        assertEquals(1, AppStart.cache.getInt("first_run_app"));

        // "domain|weight" entries are drawn by weight: one of weight 0 is never taken
        AppStart.cache.put(Constant.APP_SERVER_DOMAIN, "a.example|0,b.example|3");
        // With entries "a.example|0" and "b.example|3", thirty draws that all pick b.example show
        // the weight-0 entry is never chosen.
        for (int i = 0; i < 30; i++) {
            AppStart.getInstance().initialize();
            assertEquals("b.example", Constant.currentDomain);
        }
    }

    @Test
    public void geoAnswerSetsConstantCacheAndSdkCalls() throws Exception {
        // DE counts as an EU country here, so iseu and isEu() are 1, and the area code and feature
        // are taken from the geo answer.
        server.setGeo("DE", "49", "f1");
        start();
        waitFor(() -> AppStart.cache.getLong(Constant.APP_LAST_GEO_UPDATE_TIME) > 0);
        assertEquals("DE", AppStart.cache.getString(Constant.APP_GEO_CITY));
        assertEquals("127.0.0.1", Constant.ip);
        assertEquals("f1", Constant.ipfeature);
        assertEquals(1, Constant.iseu);
        assertEquals("DE", SDKAgent.getGeo());
        assertEquals(1, SDKAgent.isEu());
        assertEquals("49", SDKAgent.getAreaCode());
    }

    @Test
    public void geoFailsOverToTheOtherHostAndFallsBackToTheCache() throws Exception {
        server.setGeo("JP", "81", "");
        server.setDown("geo." + DOMAIN, true);
        // Each entry is "host/path:number" with $DM$ standing for the current domain; with the
        // geo. host down, the request counts show it was tried once before the answer came from g.
        Constant.loadGeoInfo("geo.$DM$/g:1000000,g.$DM$/g:1");
        AtomicInteger calls = new AtomicInteger();
        GeoUtils.updateGeo(calls::incrementAndGet);
        waitFor(() -> calls.get() == 1);
        assertEquals(1, server.count("geo." + DOMAIN + "/g"));
        assertEquals("JP", AppStart.cache.getString(Constant.APP_GEO_CITY));

        // A cached FR is loaded into Constant by initLocalAppData; with both hosts down the
        // callback still fires and Constant.cty keeps the cached value.
        AppStart.cache.put(Constant.APP_GEO_CITY, "FR");
        AppManager.getInstance().initLocalAppData();
        server.setDown("g." + DOMAIN, true);
        GeoUtils.updateGeo(calls::incrementAndGet);
        waitFor(() -> calls.get() == 2);
        assertEquals("FR", Constant.cty);
    }

    @Test
    public void geoIsKeptWithinTheConfigsInterval() throws Exception {
        // Adds "geo":3600 to the update block, so a geo answer is kept for that many seconds once
        // the config sets geoUpdateTime.
        server.setConfig("{\"version\":\"9\",\"cfg\":" + CFG.replace("\"update\":{", "\"update\":{\"geo\":3600,") + "}");
        server.setGeo("DE", "49", "");
        start();
        waitFor(() -> Constant.geoUpdateTime == 3600 && AppStart.cache.getLong(Constant.APP_LAST_GEO_UPDATE_TIME) > 0);
        // The total geo requests after the first answer; a refresh inside the interval must not
        // add any and must keep DE, even though the server now answers FR.
        int asked = server.count("geo.") + server.count("g.");
        server.setGeo("FR", "33", "");
        AtomicInteger calls = new AtomicInteger();
        SDKAgent.updateInfo(calls::incrementAndGet);
        waitFor(() -> calls.get() > 0);
        assertEquals(asked, server.count("geo.") + server.count("g."));
        assertEquals("DE", SDKAgent.getGeo());
    }

    @Test
    public void remoteConfigIsCachedAndApplied() throws Exception {
        // These statics survive earlier tests, so they are reset to make the waits and the
        // sys_log_ctrl check meaningful.
        Constant.isLoadComplete = false;
        Constant.sys_log_ctrl = -1;
        // The icon named in CFG is served under img. at res/1/icon.png; after the config loads it
        // is copied to publicResourceDir, three bytes long.
        server.putFile("img." + DOMAIN + "/res/1/icon.png", new byte[]{1, 2, 3});
        start();
        waitFor(() -> Constant.isLoadComplete);
        assertEquals("app-1", AppStart.cache.getString("_pid"));
        assertEquals("pub-1", Constant.pubid);
        assertEquals("app-1", Constant.pid);
        assertEquals(7200, Constant.onresumeUpdateTime);
        assertEquals(30, Constant.ad_delay);
        assertEquals(Integer.valueOf(0), Constant.logSwitch.get("ad"));
        assertEquals(Integer.valueOf(1), Constant.logSwitch.get("default"));
        assertEquals("pt", Constant.adjust_purchase_token);
        assertEquals(1, Constant.taskType);
        assertEquals("com.android.vending", Constant.marketInfos.get("gp").pkgname);
        assertEquals(1, Constant.sys_log_ctrl);
        waitFor(() -> new File(Constant.publicResourceDir, "icon.png").length() == 3);
        // APP_UPDATE_DATA_TIME is stored in seconds and must be within five seconds of now after a
        // successful load.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - AppStart.cache.getLong(Constant.APP_UPDATE_DATA_TIME)) < 5);
        // the requests that carry the app key go over https
        assertTrue(Constant.getUrlConfig(DOMAIN, Constant.appkey, "US", "en").startsWith("https://"));
        assertTrue(Constant.getUrlAppInfos(DOMAIN, Constant.appkey, "US", "en").startsWith("https://"));

        // A refresh requested through SDKAgent still calls back once the config is current.
        AtomicInteger updated = new AtomicInteger();
        SDKAgent.updateInfo(updated::incrementAndGet);
        waitFor(() -> updated.get() > 0);
    }

    @Test
    public void testDeviceLoadsTheTestConfig() throws Exception {
        // A device counts as a test device here with the marker package installed and the music
        // volume set, both done before start; the config then comes from the test host's
        // /v3/1/YOUR_APP_KEY/ path.
        server.setTestConfig("{\"cfg\":" + CFG.replace("pub-1", "pub-test") + "}");
        PackageInfo marker = new PackageInfo();
        marker.packageName = "com.yifans.test.device";
        marker.applicationInfo = new ApplicationInfo();
        marker.applicationInfo.packageName = marker.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(marker);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Constant.isLoadComplete = false;
        start();
        waitFor(() -> Constant.isLoadComplete);
        assertEquals("pub-test", Constant.pubid);
        assertTrue(server.count(SdkServer.TEST_CONFIG_HOST + "/v3/1/YOUR_APP_KEY/") > 0);
    }

    @Test
    public void zeroWeightCfgIsRefusedAndUpdateTimeBackDated() throws Exception {
        // A config whose weights are all zero is refused: it is not cached, and the update time is
        // backdated so a retry comes sooner.
        server.setConfig("{\"version\":\"8\",\"cfg\":" + CFG.replace("50:50", "0:0") + "}");
        start();
        waitFor(() -> AppStart.cache.getLong(Constant.APP_UPDATE_DATA_TIME) > 0);
        // Stored time = now - onresumeUpdateTime + 3600; with the interval of 7200 that is now -
        // 3600, so the next refresh is due in an hour instead of two.
        long expected = System.currentTimeMillis() / 1000 - Constant.onresumeUpdateTime + 3600;
        assertTrue(Math.abs(expected - AppStart.cache.getLong(Constant.APP_UPDATE_DATA_TIME)) < 5);
        assertNull(AppStart.cache.getString(Constant.LAST_APP_CFG));
    }

    @Test
    public void serverDownAppliesTheCachedCfg() throws Exception {
        // With DOMAIN down, startup applies the config cached under LAST_APP_CFG, as the pubid
        // shows.
        server.setDown(DOMAIN, true);
        Constant.isLoadComplete = false;
        AppStart.cache.put(Constant.LAST_APP_CFG, CFG.replace("pub-1", "pub-cached"));
        start();
        waitFor(() -> Constant.isLoadComplete);
        assertEquals("pub-cached", Constant.pubid);
        // the cfg's icon is not on the image server, so nothing is cached for it
        waitFor(() -> server.count("img." + DOMAIN + "/res/1/icon.png") > 0);
        // Gives the icon download time to finish, so the missing file shows that nothing was saved
        // and not that the download was still under way.
        Thread.sleep(300);
        assertFalse(new File(Constant.publicResourceDir, "icon.png").exists());
    }

    @Test
    public void appInfosSetTagsFromInstalledPackages() throws Exception {
        // initialize collects the installed package names on a background thread, so the test
        // waits for the new package before serving the app infos.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.cards";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        AppStart.getInstance().initialize();
        waitFor(() -> Constant.INSTALL_PACKAGE_NAMES.contains("com.example.cards"));
        server.setAppInfos("{\"infos\":[{\"pkgname\":\"com.example.cards\",\"category\":\"card\",\"tags\":\"solo\",\"ages\":\"12\",\"sex\":\"m\"},"
                + "{\"pkgname\":\"com.not.installed\",\"category\":\"race\",\"tags\":\"car\",\"ages\":\"18\",\"sex\":\"f\"}]}");
        start();
        waitFor(() -> AppStart.cache.getString(Constant.LAST_APP_INFO) != null);
        // Only entries for installed packages count: their category and tags are appended, each
        // after a comma, and sex is taken as is, while the entry for the package that is not
        // installed adds nothing.
        assertEquals(",card,solo", Constant.tags);
        assertEquals(",12", Constant.ages);
        assertEquals("m", Constant.sex);
    }

    @Test
    public void resumeRefreshesOnlyAfterTheInterval() throws Exception {
        ActivityController<UnityPlayerActivity> controller = start();
        // at start both the geo answer and onResume ask for the config
        waitFor(() -> server.count(DOMAIN + "/v3/1/") == 2 && "app-1".equals(AppStart.cache.getString("_pid")));
        // Lets any request still under way finish, so the count taken next is a stable baseline.
        Thread.sleep(300);
        int asked = server.count(DOMAIN + "/v3/1/");
        // A pause and resume inside the onresume interval must not ask for the config again.
        controller.pause().resume();
        Thread.sleep(300);
        assertEquals(asked, server.count(DOMAIN + "/v3/1/"));

        // Backdating the last update by the interval plus one second puts the next resume past it,
        // so that resume asks for the config.
        AppStart.cache.putLong(Constant.APP_UPDATE_DATA_TIME, System.currentTimeMillis() / 1000 - Constant.onresumeUpdateTime - 1);
        controller.pause().resume();
        waitFor(() -> server.count(DOMAIN + "/v3/1/") > asked);
    }

    @Test
    public void gdprDialogAsksEuUsersAndTellsTheListeners() throws Exception {
        // Counts of agree and disagree calls, in slots 0 and 1.
        final int[] answers = new int[2];
        GDPRListener listener = new GDPRListener() {
            @Override
            public void agree() {
                answers[0]++;
            }

            @Override
            public void disagree() {
                answers[1]++;
            }
        };
        // The listener is registered before start; a DE geo answer makes the SDK show the
        // WebDialog once the answer arrives.
        SDKAgent.setGDPRListener(listener);
        server.setGeo("DE", "49", "");
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Agree calls agree once, closes the dialog and stores both the policy agreement and the
        // GDPR confirmation.
        button(dialog, "Agree").performClick();
        assertEquals(1, answers[0]);
        assertFalse(dialog.isShowing());
        assertTrue(AppStart.cache.getBoolean(Constant.AGREE_POLICY));
        assertTrue(AppStart.cache.getBoolean(Constant.CONFIRM_GDPR));

        // showPolicy opens the dialog again even though GDPR was confirmed; Disagree clears the
        // stored agreement.
        SDKAgent.showPolicy();
        button(ShadowDialog.getLatestDialog(), "Disagree").performClick();
        assertEquals(1, answers[1]);
        assertFalse(AppStart.cache.getBoolean(Constant.AGREE_POLICY));

        // resetSdk clears the SDK's listener list, so the listener is registered again; the stored
        // disagreement is reported on this start without any click, raising the count to 2.
        resetSdk();
        SDKAgent.setGDPRListener(listener);
        start();
        assertEquals(2, answers[1]);
    }

    /**
     * Searches the dialog's whole view tree from its decor view for the button with this label.
     */
    private static Button button(Dialog dialog, String label) {
        return find(dialog.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search returning the first Button whose text equals the label, or null when none
     * matches.
     */
    private static Button find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
