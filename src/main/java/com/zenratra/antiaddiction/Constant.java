/*
 * Holds the server base address and the registration, payment report, login and time report
 * endpoints built from it.
 */
package com.zenratra.antiaddiction;

public class Constant {

    public static final String URL = "https://192.168.1.10:33031";
    public static final String URL_REG = URL + "/reg";
    public static final String URL_PAYREPORT = URL + "/payreport";
    public static final String URL_LOGIN = URL + "/login";
    public static final String URL_TIMEREPORT = URL + "/timereport";

}
