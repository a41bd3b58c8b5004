/*
 * Callback for one database read: the value, or an error code and message.
 */
package com.pelvodex.cardgame.data.firebase;

public interface RealtimeDBQueryListener {
    /**
     * 查询完成回调
     */
    void queryComplete(Object value);

    /**
     * 查询失败回调
     */
    void queryFailed(int errorCode, String errorMsg);
}
