/*
 * Exposes the adboost icon-click callback in this package as a single-method interface.
 */
package com.pelvodex.cardgame;

public interface IconClickListener extends com.pelvodex.cardgame.adboost.listener.IconClickListener{
    @Override
    void onIconClick();
}
