/*
 * BaseAgent calls agree or disagree on each registered listener once consent is settled.
 */
package com.pelvodex.cardgame.plugin;

/**
 * GDPR 同意/拒绝回调
 *
 */

public interface GDPRListener {

    void agree();

    void disagree();

}
