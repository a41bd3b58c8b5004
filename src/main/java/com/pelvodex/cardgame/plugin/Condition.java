/*
 * Plain holder for one control rule, with priority defaulting to 1.
 */
package com.pelvodex.cardgame.plugin;

public class Condition {

    public Integer priority = 1;
    public String weight;
    public String order;
    public String expression;//表达式
}
