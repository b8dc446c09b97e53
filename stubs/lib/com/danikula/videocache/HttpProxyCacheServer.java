/*
 * Stand-in for com.danikula:videocache (HttpProxyCacheServer), which no registry here serves.
 * Members the app calls: a file cache of whole videos; getProxyUrl gives the cached file's URL
 * once a video is cached, else the original URL.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    public HttpProxyCacheServer(Context context) {
        cacheRoot = new File(context.getCacheDir(), "video-cache");
        cacheRoot.mkdirs();
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.toURI().toString() : url;
    }

    /** Downloads the video into the cache in the background, if it isn't there yet. */
    public void preload(Context context, String url) {
        if (url == null || isCached(url)) {
            return;
        }
        loader.execute(() -> {
            File part = new File(cacheFile(url).getPath() + ".download");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(cacheFile(url));
            } catch (Exception e) {
                part.delete();
            }
        });
    }

    /** Stops the cache's background loading. */
    public void shutdown() {
        loader.shutdownNow();
    }

    /** The file a video is (or would be) cached in. */
    public File getCacheFile(String url) {
        return cacheFile(url);
    }
}
