package com.lorvidor.dfn.sdk.download;

import android.content.Context;

import com.danikula.videocache.f;
import com.lorvidor.dfn.sdk.d.Md5FileNameGenerator;
import com.lorvidor.lazymelon.commonlib.ClientConfig;

import java.io.File;

public class ProxyCacheManager {

    private static ProxyCacheManager instance;
    private f proxy;

    public f getProxy(Context context) {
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
            proxy = new f.a_2(context)
                    .a(20)
                    .a(fileDir)
                    .a(new Md5FileNameGenerator())
                    .a();
            proxy.a(ClientConfig.getAllow4gPreload() == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
