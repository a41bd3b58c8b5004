/*
 * After each geo update BaseAgent passes Constant.iseu, where 1 marks the EU.
 */
package com.pelvodex.cardgame.plugin;

/**
 * 留欧标签监听，业务方确认是否留欧
 *
 */

public interface ISEUListener {

    void iseu(int eu);

}
