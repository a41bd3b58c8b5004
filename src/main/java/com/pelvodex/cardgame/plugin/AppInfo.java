/*
 * Plain data holder for one installed-app profile entry, filled from JSON.
 */
package com.pelvodex.cardgame.plugin;

public class AppInfo {
    public String pkgname;
    public String category;
    public String tags;
    public String ages;
    public String sex;

}
