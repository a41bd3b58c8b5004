/*
 * Callbacks through which the anti-addiction client reports registration, login and forced-exit
 * events.
 */
package com.zenratra.antiaddiction;

/**
 * 联结登录注册接口
 */
public interface Listener {

    void loginSuccess();

    void loginError();

    void regSuccess(String userId);

    void regError();

    void exit();
}
