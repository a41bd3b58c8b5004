package com.pelvodex.cardgame.plugin;

/**
 * 商店信息
 */

public class MarketInfo {

    public String name;//应用名
    public String pkgname;//包名
    public String uri;//商店启动地址
    public String weburl;//商店网页地址

}
