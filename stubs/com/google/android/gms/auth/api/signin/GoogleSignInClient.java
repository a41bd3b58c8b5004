/*
 * Stand-in for Google Sign-In's GoogleSignInClient: the intent that starts Google's sign-in
 * screen.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("packageName", context.getPackageName());
    }

    /**
     * Does no work here; Google's signOut clears the signed-in account.
     */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
