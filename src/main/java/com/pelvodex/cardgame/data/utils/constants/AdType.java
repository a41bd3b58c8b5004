/*
 * Ad format codes held as numeric strings, one constant per format, with "0" for an unknown
 * format. Callers compare and pass these strings rather than integers.
 */
package com.pelvodex.cardgame.data.utils.constants;

public class AdType {
	  public static final String ICON        		    = "1";
	  public static final String BANNER        			= "2";
	  public static final String INTERSTITIAL        	= "3";
	  public static final String NATIVE        			= "4";
	  public static final String VIDEO        			= "5";
	  public static final String TASK_OFFER        		= "6";
	  public static final String TASK_MORE        		= "7";
	  public static final String PUSH        			= "8";
	  public static final String SELFNATIVE        		= "9";
	  public static final String GIFT        			= "10";
	  public static final String UNKNOW        			= "0";
}
