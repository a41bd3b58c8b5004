/*
 * Re-declares both adboost exit callbacks abstract, so subclasses must implement onExit and onNo.
 */
package com.pelvodex.cardgame;

public abstract class ExitListener extends com.pelvodex.cardgame.adboost.listener.ExitListener {
    @Override
    public abstract void onExit();

    @Override
    public abstract void onNo();
}
