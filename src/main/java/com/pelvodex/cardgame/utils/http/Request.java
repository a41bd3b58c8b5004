/*
 * Immutable holder of the URL one GET was made for, handed back in both callbacks.
 */
package com.pelvodex.cardgame.utils.http;

public class Request {

    public final String url;

    public Request(String url) {
        this.url = url;
    }
}
