/*
 * Runs Google sign-in, then signs into Firebase Auth with the account's ID token. signInWithGoogle
 * builds a client from the GOOGLE_REQUEST_TOKEN meta-data value, stores the callback in a static
 * field and starts the sign-in Activity with request code 9001. The Activity result must be passed
 * to signInWithGoogleOnActivityResult, which reads the account and calls signInWithFirebase. All
 * calls share the static client and callBack, so a second sign-in started before the first returns
 * replaces the first callback.
 */
package com.pelvodex.cardgame.data.firebase;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvodex.cardgame.plugin.AppStart;
import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.SystemUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

public class GoogleSign {
    /**
     * Kept between calls so signOut can use the client built for sign-in.
     */
    private static GoogleSignInClient client;
    static SignCallBack callBack;

    public static void signInWithGoogle(@NonNull Activity currentActivity, @NonNull SignCallBack signCallBack) {
        // requestIdToken needs this value; if it is empty, the sign-in fails before any Activity
        // starts and no state changes.
        String request_token = SystemUtils.getMetaDataInApp("GOOGLE_REQUEST_TOKEN");
        if (TextUtils.isEmpty(request_token)) {
            DLog.e("GOOGLE_REQUEST_TOKEN had not set in AndroidManifest.xml");
            if (signCallBack != null) {
                signCallBack.signFailed("GOOGLE_REQUEST_TOKEN had not set in AndroidManifest.xml");
            }
            return;
        }
        callBack = signCallBack;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(request_token)
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(AppStart.mApp, options);
        // 9001 must match the check in signInWithGoogleOnActivityResult; results with any other
        // request code are ignored there.
        currentActivity.startActivityForResult(client.getSignInIntent(), 9001);
    }

    public static void signInWithGoogleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            // getResult throws ApiException when Google sign-in fails or is cancelled, and the
            // callback receives its status code and message.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signInWithFirebase(account);
            } catch (ApiException e) {
                if (callBack != null) {
                    callBack.signFailed(e.getStatusCode() + " " + e.getMessage());
                }
            }
        }
    }

    private static void signInWithFirebase(GoogleSignInAccount account) {
        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    if (callBack != null) {
                        callBack.signSuccessed();
                    }
                } else {
                    if (callBack != null) {
                        callBack.signFailed(task.getException().getMessage());
                    }
                }
            }
        });
    }

    /**
     * client is created on the first sign-in attempt; before then, as after a restart, a client
     * with the default options signs the Google account out.
     */
    public static void signOut() {
        if (client == null) {
            client = GoogleSignIn.getClient(AppStart.mApp, GoogleSignInOptions.DEFAULT_SIGN_IN);
        }
        client.signOut();
    }
}
