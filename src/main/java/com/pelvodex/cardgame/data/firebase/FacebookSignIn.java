/*
 * Signs a user into Firebase through Facebook. signInWithFacebook stores a new CallbackManager in
 * a static field, starts the Facebook login with the email and public_profile permissions, and
 * registers a callback that exchanges the returned access token for a Firebase credential. The
 * login result reaches that callback only when the host activity's onActivityResult passes its
 * arguments to signInWithFacebookOnActivityResult, which uses the shared manager. Outcomes go to
 * SignCallBack: success after the Firebase sign-in completes, or failure with the Firebase or
 * Facebook message, or the text "cancel".
 */
package com.pelvodex.cardgame.data.firebase;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class FacebookSignIn
{
    /**
     * Replaced on every sign-in attempt, so forwarded results reach only the latest attempt's
     * callback; it stays null until the first attempt.
     */
    private static CallbackManager callbackManager;

    public static void signInWithFacebook(@NonNull final Activity activity, @NonNull final SignCallBack callback){
        callbackManager = CallbackManager.Factory.create();

        LoginManager loginManager =  LoginManager.getInstance();
        final ArrayList<String> permissions = new ArrayList<>(2);
        permissions.add("email");
        permissions.add("public_profile");
        loginManager.reauthorizeDataAccess(activity);
        loginManager.logInWithReadPermissions(activity, permissions);
        // The callback is registered after the login starts; the result still reaches it because
        // it arrives later through onActivityResult.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // The Facebook access token becomes a Firebase credential; SignCallBack is told of
                // success only after the asynchronous Firebase sign-in completes.
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task)
                    {
                        if (task.isSuccessful())
                        {
                            // login successful
                            if(callback != null){
                                callback.signSuccessed();
                            }
                        }
                        else
                        {
                            // error
                            if(callback != null){
                                callback.signFailed(task.getException().getMessage());
                            }
                        }
                    }
                });
            }
            @Override
            public void onCancel()
            {
                if(callback != null){
                    // Cancellation is reported as a failure with the fixed message "cancel", so
                    // callers can tell it apart only by that text.
                    callback.signFailed("cancel");
                }
            }
            @Override
            public void onError(FacebookException exception)
            {
                if(callback != null){
                    callback.signFailed(exception.getMessage());
                }
            }
        });
    }

    /**
     * Meant to be called from the activity's onActivityResult; calls made before any sign-in
     * attempt do nothing.
     */
    public static void signInWithFacebookOnActivityResult(int requestCode, int resultCode, Intent data){
        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void signOut(){
        // Logs out of Facebook only; the Firebase session stays until FirebaseAuth is signed out,
        // for example through EmailSignIn.signOut.
        LoginManager.getInstance().logOut();
    }

}
