package com.pelvodex.cardgame.data.modle;

/**
 * The signed-in user, as EmailSignIn fills it.
 */
public class CurrentUser {

    public String uid;
    public String displayName;
    public String email;
    public String phoneNumber;
}
