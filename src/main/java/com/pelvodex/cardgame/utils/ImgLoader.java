/*
 * Singleton that downloads an image once into Constant.publicResourceDir, naming the file after
 * the URL's last path segment; when that file already exists, no request is made.
 */
package com.pelvodex.cardgame.utils;

import com.pelvodex.cardgame.plugin.Constant;
import com.pelvodex.cardgame.utils.http.Callback;
import com.pelvodex.cardgame.utils.http.HttpUtils;
import com.pelvodex.cardgame.utils.http.Request;
import com.pelvodex.cardgame.utils.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存：下载一次，存入 Constant.publicResourceDir
 */
public final class ImgLoader {

    private static final ImgLoader INSTANCE = new ImgLoader();

    private ImgLoader() {
    }

    public static ImgLoader getInstance() {
        return INSTANCE;
    }

    private static File cacheFile(String url) {
        return new File(Constant.publicResourceDir, url.substring(url.lastIndexOf('/') + 1));
    }

    public void cacheImg(String url) {
        final File file = cacheFile(url);
        // Only existence is checked, not size or content.
        if (file.exists()) {
            return;
        }
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only logged; since no file was written, the next call for this URL tries again.
                DLog.e("cache image failed: " + request.url, e);
            }

            @Override
            public void onResponse(Response response) {
                // Runs on the HttpUtils worker thread; a write error is only logged.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.responseContent);
                } catch (IOException e) {
                    DLog.e(e);
                }
            }
        });
    }
}
