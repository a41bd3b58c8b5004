package com.pelvodex.cardgame.utils.http;

import java.io.IOException;

/**
 * Called on the request's own thread.
 */
public interface Callback {

    void onFailure(Request request, IOException e);

    void onResponse(Response response);
}
