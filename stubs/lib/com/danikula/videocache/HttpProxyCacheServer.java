/*
 * Stand-in for com.danikula:videocache (HttpProxyCacheServer, with the members of the app's fork of it),
 * which no registry here serves. A file cache of whole videos: getProxyUrl gives the cached file's URL
 * once a video is cached, else the original URL; preload downloads a video into the cache and tells the
 * listeners registered for its URL.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final FileNameGenerator nameGenerator;
    private final int maxCacheFiles;
    private ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Map<String, List<CacheListener>> cacheListeners = new ConcurrentHashMap<>();
    private final Map<String, ProxyListener> proxyListeners = new ConcurrentHashMap<>();
    private final List<String> loadedUrls = new CopyOnWriteArrayList<>();
    private boolean allowMobilePreload = true;

    public HttpProxyCacheServer(Context context) {
        this(new File(context.getCacheDir(), "video-cache"), null, 0);
    }

    private HttpProxyCacheServer(File cacheRoot, FileNameGenerator nameGenerator, int maxCacheFiles) {
        this.cacheRoot = cacheRoot;
        this.nameGenerator = nameGenerator;
        this.maxCacheFiles = maxCacheFiles;
        cacheRoot.mkdirs();
    }

    private File cacheFile(String url) {
        String name = nameGenerator != null ? nameGenerator.generate(url) : Integer.toHexString(url.hashCode()) + "_" + url.length();
        return new File(cacheRoot, name);
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    /** The cached file's URL; else the original URL, while the video is loaded into the cache for the next play. */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return file.toURI().toString();
        }
        load(url);
        return url;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> listeners = cacheListeners.get(url);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            cacheListeners.put(url, listeners);
        }
        listeners.add(listener);
        if (isCached(url)) {
            listener.onCacheAvailable(cacheFile(url), url, 100);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> listeners : cacheListeners.values()) {
            listeners.remove(listener);
        }
    }

    /** The fork's: the listener told of the download speed and the errors of url's loading. */
    public void registerProxyListener(ProxyListener listener, String url) {
        proxyListeners.put(url, listener);
    }

    /** The fork's: whether videos are preloaded on a mobile network. */
    public void setAllowMobilePreload(boolean allow) {
        allowMobilePreload = allow;
    }

    /** Downloads the video into the cache in the background, if it isn't there yet. */
    public void preload(Context context, String url) {
        if (url == null || isCached(url) || !allowMobilePreload && isMobileNetwork(context)) {
            return;
        }
        load(url);
    }

    private void load(String url) {
        if (loader.isShutdown()) {
            return;
        }
        loader.execute(() -> {
            if (isCached(url)) {
                return;
            }
            File part = new File(cacheFile(url).getPath() + ".download");
            long start = System.currentTimeMillis();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                long size = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; size += n) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(cacheFile(url));
                loadedUrls.add(url);
                trim();
                ProxyListener proxyListener = proxyListeners.get(url);
                if (proxyListener != null) {
                    proxyListener.onDownloadSpeed(url, size * 1000.0 / Math.max(1, System.currentTimeMillis() - start), size);
                }
                List<CacheListener> listeners = cacheListeners.get(url);
                if (listeners != null) {
                    for (CacheListener listener : listeners) {
                        listener.onCacheAvailable(cacheFile(url), url, 100);
                    }
                }
            } catch (Exception e) {
                part.delete();
                ProxyListener proxyListener = proxyListeners.get(url);
                if (proxyListener != null) {
                    proxyListener.onProxyError(new ProxyCacheException(1000, e.toString()));
                }
            }
        });
    }

    private boolean isMobileNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Keeps at most maxCacheFiles videos, dropping the oldest. */
    private void trim() {
        File[] files = cacheRoot.listFiles();
        if (maxCacheFiles <= 0 || files == null || files.length <= maxCacheFiles) {
            return;
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length - maxCacheFiles; i++) {
            files[i].delete();
        }
    }

    /** The fork's: stops the loads under way; later preloads start afresh. */
    public void stopLoading() {
        loader.shutdownNow();
        loader = Executors.newSingleThreadExecutor();
    }

    /** The fork's: the URLs loaded into the cache since the list was last cleared. */
    public List<String> getLoadedUrls() {
        return loadedUrls;
    }

    /** Stops the cache's background loading. */
    public void shutdown() {
        loader.shutdownNow();
    }

    /** The file a video is (or would be) cached in. */
    public File getCacheFile(String url) {
        return cacheFile(url);
    }

    /** The fork's listener of a video's loading. */
    public interface ProxyListener {
        void onRequestError(String errorText, String apiName, String traceData, int errCode, int resendCount, Exception e);

        void onDownloadSpeed(String url, double speed, long size);

        void onDispatch(String url, String dispatchedUrl, long speed, int tryCount, Exception e, boolean isCompleted);

        void onProxyError(ProxyCacheException e);
    }

    public static final class Builder {
        private final Context context;
        private File cacheRoot;
        private FileNameGenerator nameGenerator;
        private int maxCacheFiles;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFiles = count;
            return this;
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            nameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot != null ? cacheRoot : new File(context.getCacheDir(), "video-cache"),
                    nameGenerator, maxCacheFiles);
        }
    }
}
