/*
 * Robolectric tests of the helper calls that UnityPlayerActivity offers: device info, version
 * name, assets, certificate fingerprint, rating, store version, OBB permission and input
 * forwarding. setUp resets the SDK state through AppTestSupport and then builds a new activity for
 * each test. Messages meant for Unity are checked through UnityPlayer.messages and callbacks(),
 * and work that finishes later is awaited with waitFor.
 */
package com.quareto.fabledgame;

import static com.quareto.fabledgame.AppTestSupport.callbacks;
import static com.quareto.fabledgame.AppTestSupport.resetSdk;
import static com.quareto.fabledgame.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quareto.Utils.ObbHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    private Application app;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the activity is built, so the new activity's startup begins from
        // the reset state.
        resetSdk();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void deviceInfoVersionAndAssets() {
        activity.GetDeviceInfo();
        // The device info reaches Unity as a message to SDKHelper.SDKCallback whose text is
        // "PL_DeviceInfo:" followed by the model.
        assertTrue(UnityPlayer.messages.contains("SDKHelper.SDKCallback: PL_DeviceInfo:" + Build.MODEL));
        // GetVerName returns bytes, decoded here as UTF-8.
        assertEquals("1.0", new String(activity.GetVerName(), StandardCharsets.UTF_8));
        assertEquals("level one\n", new String(activity.loadFile("hello.txt"), StandardCharsets.UTF_8));
        // A missing asset gives an empty array, not null and not an exception.
        assertEquals(0, activity.loadFile("missing.txt").length);
    }

    @Test
    public void sha1IsTheSigningCertificatesFingerprint() throws Exception {
        byte[] certificate = {0x30, 0x01, 0x02, 0x7f};
        // The bytes become the package's only signature, so the fingerprint is taken from them.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        // The expected text is built the same way: upper-case hex pairs joined by colons.
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            expected.append(expected.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), activity.GetSHA1());
    }

    @Test
    public void rateOpensTheStoreOrItsWebPage() {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which is what drives Rate's fallback.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quareto.fabledgame"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quareto.fabledgame"));
        // Only the web link resolves at first, so Rate has to fall back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, app("com.android.chrome"));
        activity.Rate();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Once an app handles the market: link, Rate opens that link directly.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, app("com.android.vending"));
        activity.Rate();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * A package and activity name are enough for the shadow package manager to count the intent as
     * handled.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void onlineVersionIsReadFromTheStorePage() throws Exception {
        SdkServer store = new SdkServer().start();
        try {
            // The store page carries the version in the span after "Current Version".
            store.putFile("play.google.com/store/apps/details",
                    "<html><body><div><span>Current Version</span><span>2.4.1</span></div></body></html>".getBytes(StandardCharsets.UTF_8));
            activity.GetOnlineVerName();
            // The answer arrives later through a callback, so the test polls until it shows up.
            waitFor(() -> callbacks().contains("PL_GetOnlineBuild:2.4.1"));
            store.setDown("play.google.com", true);
            activity.GetOnlineVerName();
            // With the store host down, the version is reported as 0.
            waitFor(() -> callbacks().contains("PL_GetOnlineBuild:0"));
        } finally {
            // In finally, so the server is stopped even when a wait fails.
            store.stop();
        }
    }

    @Test
    public void obbReadPermission() throws Exception {
        File obb = File.createTempFile("main", ".obb");
        // An existing file gives true and a missing path false; after both calls the last
        // permission request must be for READ_EXTERNAL_STORAGE.
        assertTrue(new ObbHelper().ReadPermission(activity, obb.getPath()));
        assertFalse(new ObbHelper().ReadPermission(activity, obb.getPath() + ".missing"));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void inputAndFocusReachUnity() {
        // Key, touch and focus events sent to the activity must reach mUnityPlayer, whose calls
        // are checked by name below.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onWindowFocusChanged(false);
        assertTrue(activity.mUnityPlayer.calls.contains("KeyEvent"));
        assertTrue(activity.mUnityPlayer.calls.contains("MotionEvent"));
        assertTrue(activity.mUnityPlayer.calls.contains("windowFocusChanged:false"));
    }
}
