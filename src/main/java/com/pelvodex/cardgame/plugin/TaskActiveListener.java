/*
 * A callback that receives a context and an integer score through onReward.
 */
package com.pelvodex.cardgame.plugin;

import android.content.Context;

public interface TaskActiveListener {

    void onReward(Context context, int score);

}
