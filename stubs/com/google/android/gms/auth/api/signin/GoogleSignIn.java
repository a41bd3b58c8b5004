/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the sign-in screen is
 * Google's and is not here; its result intent carries the account's id token, or, when the
 * sign-in did not go through, no token and the status code (cancelled unless it says otherwise).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** Result-intent extras: the id token, and the status code of a sign-in that failed. */
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS = "statusCode";
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (token == null) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
            return Task.forException(new ApiException(status));
        }
        return Task.forResult(new GoogleSignInAccount(token));
    }
}
