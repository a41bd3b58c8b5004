/*
 * Mirrors the plugin's GDPR listener in this package, requiring both agree and disagree.
 */
package com.pelvodex.cardgame;

public interface GDPRListener extends com.pelvodex.cardgame.plugin.GDPRListener {

    @Override
    void agree();

    @Override
    void disagree();
}
