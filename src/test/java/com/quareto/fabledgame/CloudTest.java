/*
 * Tests cloud login and cloud saves through UnityPlayerActivity, the two FirebaseHelper classes
 * that send restore data, and FirebaseSdkAgent's email and Facebook sign-in and config storage.
 * Results reach the test in two ways: as Unity callbacks, read through callbacks() and last(), or
 * through the small Sign, Save and Query listeners, which keep only the latest answer. setUp signs
 * out and builds a new activity, so each test starts with no user. Flows that open another
 * activity follow cloudLogin's order: trigger the call, wait for the started intent, feed a result
 * back with receiveResult, then wait for the callback.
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

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pelvodex.cardgame.data.firebase.FirebaseSdkAgent;
import com.pelvodex.cardgame.data.firebase.RealtimeDBQueryListener;
import com.pelvodex.cardgame.data.firebase.RealtimeDBSaveListener;
import com.pelvodex.cardgame.data.firebase.SignCallBack;
import com.quareto.Bean.CloudSave;
import com.quareto.Utils.FirebaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        FirebaseSdkAgent.signOut();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** CloudLogin as Unity calls it, answered by Google's sign-in screen with the given result. */
    private String cloudLogin(Intent result) throws Exception {
        // The count taken before the login lets the method return the first callback this login
        // produced, not one left over from earlier.
        int before = callbacks().size();
        activity.CloudLogin("");
        ShadowActivity shadow = shadowOf(activity);
        // The sign-in screen may be started off the calling thread, so this waits; waitFor also
        // idles the main looper while it polls.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        // Every case answers RESULT_OK; the outcome is decided by the extras alone, as the four
        // checks below show: a token gives success, no extras give CancelLogin, an empty token
        // gives Fail, and status 7 gives Fail7.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> callbacks().size() > before);
        return callbacks().get(before);
    }

    private static Intent googleToken(String token) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token);
    }

    @Test
    public void cloudLoginReportsEachOutcome() throws Exception {
        assertEquals("PL_CloudInit:success", cloudLogin(googleToken("google-user-1")));
        assertEquals("PL_CloudInit:CancelLogin", cloudLogin(new Intent()));
        assertEquals("PL_CloudInit:Fail", cloudLogin(googleToken("")));
        assertEquals("PL_CloudInit:Fail7", cloudLogin(new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, 7)));
    }

    @Test
    public void cloudSavesKeepTheLastFive() throws Exception {
        // A name made unique with nanoTime gives a new account, so no save from an earlier run is
        // found; PL_CloudFetch:2 is what a download answers for such an account.
        cloudLogin(googleToken("saver-" + System.nanoTime()));
        activity.CloudDownload();
        assertEquals("PL_CloudFetch:2", last());
        // Six uploads to the same slot each confirm with PL_CloudUpload:1, while a download
        // returns only the newest.
        for (int i = 1; i <= 6; i++) {
            activity.CloudUpload("slot", "save" + i);
            assertEquals("PL_CloudUpload:1", last());
        }
        activity.CloudDownload();
        assertEquals("PL_CloudFetch:save6", last());

        // Only the last five saves are kept: save1 has been dropped, and the full download sends
        // one callback per kept save, oldest first, save2 to save6.
        List<String> expected = new ArrayList<>();
        for (int i = 2; i <= 6; i++) {
            expected.add("PL_CloudFetchAll:save" + i);
        }
        int before = callbacks().size();
        activity.AllCloudDownload();
        assertEquals(expected, callbacks().subList(before, callbacks().size()));
        before = callbacks().size();
        activity.ReDownloadAllCloud();
        assertEquals(expected, callbacks().subList(before, callbacks().size()));

        // A second activity downloads before its first upload: it first receives the current save6
        // and only then confirms save7.
        UnityPlayerActivity fresh = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        before = callbacks().size();
        fresh.CloudUpload("slot", "save7");
        assertEquals(Arrays.asList("PL_CloudFetch:save6", "PL_CloudUpload:1"), callbacks().subList(before, callbacks().size()));
        // The first activity now fetches save7, so saves belong to the signed-in account, not to
        // the activity that wrote them.
        activity.CloudDownload();
        assertEquals("PL_CloudFetch:save7", last());

        FirebaseSdkAgent.signOut();
        // Once signed out, a download answers Fail.
        activity.CloudDownload();
        assertEquals("PL_CloudFetch:Fail", last());
    }

    @Test
    public void firebaseHelpersSendTheRestoreData() throws Exception {
        FirebaseHelper helper = FirebaseHelper.getIntance();
        // writeNewUser stores the data under the device id; getUser answers with status 0 and the
        // data, comma-separated, and keeps listening on that path, so the later write to it is
        // sent again.
        helper.writeNewUser("device-1", "d1", "gems:10");
        helper.getUser("device-1");
        assertEquals("PL_IAP:PL_Restore,0,gems:10", last());
        helper.writeNewUser("device-1", "d1", "gems:20");
        assertEquals("PL_IAP:PL_Restore,0,gems:20", last());
        // An unknown device answers status 1, and the helper's one listener moves to the new path.
        helper.getUser("device-unknown");
        assertEquals("PL_IAP:PL_Restore,1", last());
        // the shared listener has left device-1's path for the other one
        int before = callbacks().size();
        // The count is unchanged because device-1's path is no longer listened to.
        helper.writeNewUser("device-1", "d1", "gems:30");
        assertEquals(before, callbacks().size());

        // The helper in com.android.Utils is checked with the same sequence and gives the same
        // answers.
        com.android.Utils.FirebaseHelper other = com.android.Utils.FirebaseHelper.getIntance();
        other.writeNewUser("device-2", "d1", "coins:5");
        other.getUser("device-2");
        assertEquals("PL_IAP:PL_Restore,0,coins:5", last());
        other.writeNewUser("device-2", "d1", "coins:6");
        assertEquals("PL_IAP:PL_Restore,0,coins:6", last());
        other.getUser("device-none");
        assertEquals("PL_IAP:PL_Restore,1", last());
    }

    @Test
    public void emailAccounts() {
        // The email is made unique per run so the first create succeeds; Sign keeps only the
        // latest result.
        String email = "player" + System.nanoTime() + "@example.com";
        Sign sign = new Sign();
        FirebaseSdkAgent.createUserWithEmailAndPassword(email, "secret1", sign);
        assertEquals("ok", sign.result);
        assertEquals(email, FirebaseSdkAgent.getCurrentUser().email);
        // A second create with the same email fails as already in use, and a five-character
        // password is refused as shorter than six.
        FirebaseSdkAgent.createUserWithEmailAndPassword(email, "secret1", sign);
        assertTrue(sign.result.contains("already in use"));
        FirebaseSdkAgent.createUserWithEmailAndPassword("x" + email, "12345", sign);
        assertTrue(sign.result.contains("at least 6"));
        // findBackPassword is called without a listener; the test only checks that it runs without
        // throwing.
        FirebaseSdkAgent.findBackPassword(email);

        FirebaseSdkAgent.signOut();
        assertNull(FirebaseSdkAgent.getCurrentUser());
        // A wrong password, an unknown email and the right password give three different results,
        // checked in that order.
        FirebaseSdkAgent.signInWithEmailAndPassword(email, "wrong-password", sign);
        assertEquals("The password is invalid or the user does not have a password.", sign.result);
        FirebaseSdkAgent.signInWithEmailAndPassword("nobody@example.com", "secret1", sign);
        assertTrue(sign.result.contains("no user record"));
        FirebaseSdkAgent.signInWithEmailAndPassword(email, "secret1", sign);
        assertEquals("ok", sign.result);
    }

    @Test
    public void facebookSignInAnswersThroughTheActivity() {
        Sign sign = new Sign();
        ShadowActivity shadow = shadowOf(activity);
        // Facebook sign-in starts the login screen for result with LoginManager's request code;
        // its answer only arrives through the activity's result, so receiveResult drives it.
        FirebaseSdkAgent.signInWithFacebook(activity, sign);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, started.requestCode);
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", sign.result);

        FirebaseSdkAgent.signInWithFacebook(activity, sign);
        started = shadow.getNextStartedActivityForResult();
        // An OK result carrying an access token signs in, and the user gets the display name
        // checked below.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        assertEquals("ok", sign.result);
        assertEquals("facebook.com user", FirebaseSdkAgent.getCurrentUser().displayName);
    }

    @Test
    public void configsAtAPathAndAMissingFeature() throws Exception {
        Save save = new Save();
        // writeConfigs returns true and calls onComplete; getConfigs maps the stored node to
        // CloudSave when a class is given, and otherwise to a Map whose "data" key holds that
        // field.
        assertTrue(FirebaseSdkAgent.writeConfigs("configs", "level-1", new CloudSave("n", "d", "t", "data-1"), save));
        assertTrue(save.done);
        Query query = new Query();
        FirebaseSdkAgent.getConfigs("configs", "level-1", CloudSave.class, query);
        assertEquals("data-1", ((CloudSave) query.value).data);
        FirebaseSdkAgent.getConfigs("configs", "level-1", query);
        assertEquals("data-1", ((Map<?, ?>) query.value).get("data"));
        // A missing path still completes, with a null value, which overwrites the map left from
        // the query above.
        FirebaseSdkAgent.getConfigs("configs", "level-none", query);
        assertNull(query.value);

        // realtimeDbEnabled is a private static flag, turned off through reflection to act as if
        // the feature were missing; finally turns it back on so later tests are unaffected.
        Field enabled = FirebaseSdkAgent.class.getDeclaredField("realtimeDbEnabled");
        enabled.setAccessible(true);
        enabled.set(null, false);
        try {
            FirebaseSdkAgent.getConfigs("configs", "level-1", CloudSave.class, query);
            assertEquals(400, query.errorCode);
            // done is set to true first, so its being false afterwards proves onFailed ran, since
            // only onFailed clears it.
            save.done = true;
            assertFalse(FirebaseSdkAgent.writeConfigs("configs", "level-1", "x", save));
            assertFalse(save.done);
        } finally {
            enabled.set(null, true);
        }
    }

    /**
     * Returns the newest Unity callback; it throws if there is none, which fails the test.
     */
    private static String last() {
        List<String> all = callbacks();
        return all.get(all.size() - 1);
    }

    /**
     * Records the outcome of a sign-in or sign-up: "ok" on success, or the failure reason.
     */
    private static class Sign implements SignCallBack {
        String result;

        @Override
        public void signSuccessed() {
            result = "ok";
        }

        @Override
        public void signFailed(String reason) {
            result = reason;
        }
    }

    /**
     * Tracks whether the last write completed; onFailed clears the flag, so a preset true shows
     * whether a failure was reported.
     */
    private static class Save implements RealtimeDBSaveListener {
        boolean done;

        @Override
        public void onComplete() {
            done = true;
        }

        @Override
        public void onFailed() {
            done = false;
        }
    }

    /**
     * Keeps a query's value and error code in separate fields; neither is reset by the other
     * callback, so each assertion reads the field set by the last matching call.
     */
    private static class Query implements RealtimeDBQueryListener {
        Object value;
        int errorCode;

        @Override
        public void queryComplete(Object value) {
            this.value = value;
        }

        @Override
        public void queryFailed(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
        }
    }
}
