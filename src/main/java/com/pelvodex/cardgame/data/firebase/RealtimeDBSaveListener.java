/*
 * Callback for a database write: onComplete on success, onFailed otherwise.
 */
package com.pelvodex.cardgame.data.firebase;

public interface RealtimeDBSaveListener {
    void onComplete();

    void onFailed();
}
