/*
 * Holds one lazily created HttpProxyCacheServer for the process. The server is built on the first
 * getProxy call and then reused by all callers. It caches in the app cache directory, keeps at
 * most 20 files and names them with an MD5 generator. Whether it may preload on mobile networks
 * comes from ClientConfig.
 */
package com.lorvidor.dfn.sdk.download;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lorvidor.dfn.sdk.d.Md5FileNameGenerator;
import com.lorvidor.lazymelon.commonlib.ClientConfig;

import java.io.File;

public class ProxyCacheManager {

    private static ProxyCacheManager instance;
    private HttpProxyCacheServer proxy;

    /**
     * If building the server throws, proxy stays null. This call then returns null, and the next
     * call tries to build it again.
     */
    public HttpProxyCacheServer getProxy(Context context) {
        if (instance.proxy == null) {
            initProxy(context);
        }
        return instance.proxy;
    }

    public static ProxyCacheManager getInstance() {
        if (instance == null) {
            instance = new ProxyCacheManager();
        }
        return instance;
    }

    private void initProxy(Context context) {
        try {
            File fileDir = context.getCacheDir();
            proxy = new HttpProxyCacheServer.Builder(context)
                    .maxCacheFilesCount(20)
                    .cacheDirectory(fileDir)
                    .fileNameGenerator(new Md5FileNameGenerator())
                    .build();
            // Mobile-network preloading is enabled only when the config value equals 1.
            proxy.setAllowMobilePreload(ClientConfig.getAllow4gPreload() == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
