/*
 * Callback for a sign-in attempt; signFailed carries the reason as text.
 */
package com.pelvodex.cardgame.data.firebase;

public interface SignCallBack {
    void signSuccessed();
    void signFailed(String reason);
}
