/*
 * Runs each GET on a shared thread pool and reports through the Callback on that worker thread.
 * get wraps the URL in a Request, and execute opens the connection, checks the status and reads
 * the whole body into a Response; an IOException from execute goes to onFailure, otherwise
 * onResponse runs.
 */
package com.pelvodex.cardgame.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET requests off the main thread; an answer outside 2xx is a failure.
 */
public final class HttpUtils {

    /**
     * A cached pool reuses idle threads and makes new ones as needed, so requests made at the same
     * time run side by side.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HttpUtils() {
    }

    public static void get(final String url, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request(url);
                Response response;
                try {
                    response = execute(request);
                } catch (IOException e) {
                    callback.onFailure(request, e);
                    return;
                }
                // Called outside the try, so an exception thrown inside onResponse is not turned
                // into onFailure.
                callback.onResponse(response);
            }
        });
    }

    private static Response execute(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        // Ten-second limits on connecting and on each read; going past them throws
        // SocketTimeoutException, which is an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            // Example: a 304 or 404 throws, so the body of an answer outside 2xx is never read.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + request.url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return new Response(request, code, out.toByteArray());
            }
        } finally {
            // In finally, so the connection is released after success, a status error or a read
            // failure alike.
            conn.disconnect();
        }
    }
}
