/*
 * A hook with no arguments, called when an asynchronous info or geo update completes.
 */
package com.pelvodex.cardgame.plugin;

/**
 * 信息更新完成回调
 *
 */

public interface InfoUpdateCallback {

    void onCall();

}
