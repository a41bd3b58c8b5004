/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth): email accounts kept in
 * memory, and sign-in with a provider's credential, which succeeds when the credential carries a
 * token. There is no server behind it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Does not check the email's format here; Firebase rejects a badly formatted address.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Task.forException(new Exception("The email address is already in use by another account."));
        }
        if (password == null || password.length() < 6) {
            return Task.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        passwords.put(email, password);
        return signIn(new FirebaseUser(uid("password", email), null, email));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!passwords.containsKey(email)) {
            return Task.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!passwords.get(email).equals(password)) {
            return Task.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signIn(new FirebaseUser(uid("password", email), null, email));
    }

    /**
     * No email is sent here; it only checks that the account exists.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!passwords.containsKey(email)) {
            return Task.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        return Task.forResult(null);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Task.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        // The uid comes from the token itself, so a new token for the same account gives another
        // user, unlike Firebase, which keys users by the provider account.
        return signIn(new FirebaseUser(uid(credential.provider, credential.token), credential.provider + " user", null));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Task.forResult(new AuthResult(user));
    }

    private static String uid(String provider, String id) {
        return UUID.nameUUIDFromBytes((provider + ":" + id).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
