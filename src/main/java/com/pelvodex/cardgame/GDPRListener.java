package com.pelvodex.cardgame;

/**
 * Implementers must handle both agree() and disagree().
 */
public interface GDPRListener extends com.zenratra.core.plugin.GDPRListener {

    @Override
    void agree();

    @Override
    void disagree();
}
