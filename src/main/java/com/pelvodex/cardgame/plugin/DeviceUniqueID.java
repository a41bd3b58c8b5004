/*
 * Holder idiom: the nested class builds the shared instance when getInstance is first called.
 */
package com.pelvodex.cardgame.plugin;

public class DeviceUniqueID {

    private static class SingletonHolder {
        private static final DeviceUniqueID instance = new DeviceUniqueID();
    }

    public static DeviceUniqueID getInstance() {
        return SingletonHolder.instance;
    }
}
