/*
 * Static wrappers around FirebaseAuth email and password accounts. Account creation and sign-in
 * complete asynchronously and report through SignCallBack: signSuccessed carries no data, and
 * signFailed carries the task exception's message. The signed-in user is read back separately
 * through getCurrentUser, which copies four fields into a CurrentUser. findBackPassword sends a
 * reset email without reporting the outcome, and signOut clears the Firebase session.
 */
package com.pelvodex.cardgame.data.firebase;

import android.support.annotation.NonNull;

import com.pelvodex.cardgame.data.modle.CurrentUser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class EmailSignIn
{
    public static void createUserWithEmailAndPassword(@NonNull String email, @NonNull String password, @NonNull final SignCallBack callback){
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The callback runs from the completion listener, after the call has
                        // returned, not inside it.
                        if (task.isSuccessful()) {
                            if(callback != null){
                                callback.signSuccessed();
                            }
                        } else {
                            if(callback != null){
                                callback.signFailed(task.getException().getMessage());
                            }
                        }
                    }
                });
    }

    public static void signInWithEmailAndPassword(@NonNull String email, @NonNull String password, @NonNull final SignCallBack callback){
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if(callback != null){
                                callback.signSuccessed();
                            }
                        } else {
                            if(callback != null){
                                callback.signFailed(task.getException().getMessage());
                            }
                        }
                    }
                });
    }

    public static void findBackPassword(@NonNull String email){
        FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The result is evaluated but not used, so callers get no notice of
                        // whether the email was sent.
                        task.isSuccessful();
                    }
                });
    }

    /**
     * Returns null when nobody is signed in. Otherwise it returns a fresh snapshot whose fields
     * can themselves be null, such as the phone number of an email-only account.
     */
    public static CurrentUser getCurrentUser(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null){
            return null;
        }
        CurrentUser currentUser = new CurrentUser();
        currentUser.uid = user.getUid();
        currentUser.displayName = user.getDisplayName();
        currentUser.email = user.getEmail();
        currentUser.phoneNumber = user.getPhoneNumber();

        return currentUser;
    }

    public static void signOut(){
        // Ends only the Firebase session; a Facebook login is ended separately through
        // FacebookSignIn.signOut.
        FirebaseAuth.getInstance().signOut();
    }
}
