/*
 * Standalone callback pair with one notification at start and one at end.
 */
package com.pelvodex.cardgame;

public interface InitCallback {
    void onStart();

    void onEnd();
}
