/*
 * Result of one finished GET as HttpUtils builds it: its Request, the 2xx status and the whole
 * body as bytes.
 */
package com.pelvodex.cardgame.utils.http;

public class Response {

    public final Request request;
    public final int code;
    public final byte[] responseContent;

    public Response(Request request, int code, byte[] responseContent) {
        this.request = request;
        this.code = code;
        this.responseContent = responseContent;
    }
}
