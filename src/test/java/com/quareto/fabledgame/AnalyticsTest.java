/*
 * Robolectric tests that check which analytics platforms start when the app and
 * UnityPlayerActivity come up, judged by static fields that Adjust, Facebook, Umeng and
 * GameAnalytics expose. Manifest meta-data switches choose the platforms, so tests that change
 * them edit the package's meta-data Bundle before running startup. setUp first lets the SDK start
 * again through resetSdk and then blanks every platform static that the tests read. Those statics
 * outlive a single test in the shared JVM, so any value a test sees must have been set by its own
 * startup.
 */
package com.quareto.fabledgame;

import static com.quareto.fabledgame.AppTestSupport.resetSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.gameanalytics.sdk.GameAnalytics;
import com.pelvodex.cardgame.data.analysis.platform.AdjustPla;
import com.pelvodex.cardgame.data.analysis.platform.UmengPla;
import com.pelvodex.cardgame.data.utils.YiException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        app = RuntimeEnvironment.getApplication();
        // Cleared here so that a non-null config later can only come from this test's startup, and
        // the null check in the switches-off test means something.
        Adjust.config = null;
        UMConfigure.deviceType = 0;
        MobclickAgent.scenario = null;
        UMGameAgent.initialized = false;
        UMGameAgent.resumes = 0;
        MobclickAgent.resumes = 0;
        GameAnalytics.build = null;
    }

    /**
     * Returns the live meta-data Bundle held by Robolectric's package manager, not a copy, so a
     * put here changes what the app reads as manifest meta-data; it must happen before the code
     * that reads it runs.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void startConfiguresThePlatformsThatAreSwitchedOn() {
        // Runs the application's startup again with the statics cleared in setUp, before the
        // activity is built, so the platform setup done in onCreate is observed.
        app.onCreate();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals("YOUR_ADJUST_APPTOKEN", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.config.environment);
        assertEquals(LogLevel.VERBOSE, Adjust.config.logLevel);
        assertNotNull(AdjustPla.getUserId());
        // Adjust.resumed follows the activity lifecycle: setup() resumes the activity and sets it,
        // and the pause below clears it.
        assertTrue(Adjust.resumed);
        controller.pause();
        assertFalse(Adjust.resumed);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(UMConfigure.DEVICE_TYPE_PHONE, UMConfigure.deviceType);
        assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.appKey);
        assertEquals(MobclickAgent.EScenarioType.E_UM_GAME, MobclickAgent.scenario);
        assertTrue(UMGameAgent.initialized);
        // setup() drives exactly one onResume, and with the game agent selected it is counted on
        // UMGameAgent only.
        assertEquals(1, UMGameAgent.resumes);
        assertEquals("1.0", GameAnalytics.build);
        assertEquals("YOUR_GA_KEY", GameAnalytics.gameKey);
    }

    @Test
    public void switchesOffLeaveThePlatformsAloneAndAnUnknownEnvironmentIsSandbox() {
        // Both switches are turned off before onCreate, because the switches are read when startup
        // runs.
        metaData().putBoolean("ADJUST_SWITCH", false);
        metaData().putBoolean("UMENG_SWITCH", false);
        app.onCreate();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertNull(Adjust.config);
        assertNull(MobclickAgent.scenario);
        assertEquals(0, UMGameAgent.resumes);

        // "Production" is a string other than AdjustConfig.ENVIRONMENT_PRODUCTION, and the check
        // below shows such a value falls back to the sandbox environment.
        metaData().putBoolean("ADJUST_SWITCH", true);
        metaData().putString("ADJUST_ENVIRONMENT", "Production");
        // AdjustPla.applicationOnCreate reads the meta-data again and rebuilds Adjust.config, so
        // each environment value can be tried without rerunning the whole app.
        AdjustPla.applicationOnCreate();
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.config.environment);
        metaData().putString("ADJUST_ENVIRONMENT", AdjustConfig.ENVIRONMENT_PRODUCTION);
        AdjustPla.applicationOnCreate();
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);
    }

    @Test
    public void eventsReachAdjustAndInvalidOnesAreDropped() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Adjust.events is not cleared in setUp and may hold earlier tests' events, so positions
        // and sizes are taken relative to this count.
        int before = Adjust.events.size();
        activity.AdjustEvent("level_up");
        assertEquals("level_up", Adjust.events.get(before).eventToken);
        // An empty event token is dropped: the list grows by one, for level_up, and not by two.
        AdjustPla.trackEvent("");
        assertEquals(before + 1, Adjust.events.size());
    }

    @Test
    public void umengAnalyTypeChoosesTheAgent() {
        try {
            UmengPla.setAnalyType(2);
            // AssertionError is an Error, not an Exception, so the catch below does not swallow it
            // and the test fails if type 2 is accepted.
            throw new AssertionError("type 2 was taken");
        } catch (Exception e) {
            assertTrue(e instanceof YiException);
        }
        // The analytics type is static state; selecting the normal agent makes lifecycle calls go
        // to MobclickAgent instead of UMGameAgent.
        UmengPla.setAnalyType(UmengPla.ANALY_ON_NORMAL);
        try {
            // setup() then pause() gives one resume, which must reach MobclickAgent with the
            // normal scenario and leave UMGameAgent's count at zero.
            Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause();
            assertEquals(MobclickAgent.EScenarioType.E_UM_NORMAL, MobclickAgent.scenario);
            assertEquals(1, MobclickAgent.resumes);
            assertEquals(0, UMGameAgent.resumes);
        } finally {
            // Restores the game agent even when an assertion fails, so later tests still see the
            // default type.
            UmengPla.setAnalyType(UmengPla.ANALY_ON_GAME);
        }
    }
}
