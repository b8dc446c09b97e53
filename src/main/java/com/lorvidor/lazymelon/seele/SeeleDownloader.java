package com.lorvidor.lazymelon.seele;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.param.log.SeeleDownloadFail;
import com.lorvidor.lazymelon.param.log.SeeleDownloadSuccess;
import com.lorvidor.lazymelon.param.log.SeeleRequestFail;
import com.lorvidor.lazymelon.param.log.SeeleRequestSuccess;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.db.room.ModuleInfoSource;
import com.zalretor.android.lib.db.room.persistence.ModuleInfo;
import com.zalretor.android.lib.db.room.util.Injection;
import com.zalretor.android.lib.download.DownloadUtils;
import com.zalretor.android.lib.download.ModuleInfoReq;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SeeleDownloader {

    String tag = "SeeleDownloader";

    // 请求ModuleInfo
    // 下载插件
    List<Disposable> disposables = new ArrayList<>();

    private static SeeleDownloader instance;
    Context appContext;

    ModuleInfoSource moduleInfoSource;
    DownloadUtils downloadUtils;
    int vAppCode;

    private SeeleDownloader(Context context) {
        downloadUtils = new DownloadUtils("http://www.modules.example/", null);
        moduleInfoSource = Injection.provideModuleInfoSource(
            context.getApplicationContext());
        vAppCode = SeeleUtil.getVApp(context);
    }

    public static SeeleDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (SeeleDownloader.class) {
                if (instance == null) {
                    instance = new SeeleDownloader(context);
                    instance.setContext(context);
                }
            }
        }
        return instance;
    }

    private void setContext(Context context) {
        this.appContext = context;
    }

    public void requestModuleInfo() {
        if (vAppCode > 0) {
            SeeleUtil.log("请求接口==========>");
            List list = buildRequestList();
            if (list.size() > 0) {
                sendRequest(new ModuleInfoReq(1, vAppCode, MainApplication.getInstance().getChannelName(), list));
            }
        }
    }

    private List buildRequestList() {
        List list = new ArrayList();
        addModuleReq(list, SeeleUtil.wrapperPackage, SeeleUtil.moduleVersion);
        return list;
    }

    private void addModuleReq(List list, String moduleId, int version) {
        if (ClientConfig.getModuleUpdateVersion(appContext, moduleId) == 1) {
            list.add(new ModuleInfoReq.ModuleDetail(moduleId, version));
        }
    }

    private void sendRequest(ModuleInfoReq req) {
        Pip pip = MainApplication.getInstance().getPipClient();
        String jsonReq = new Gson().toJson(req);
        SeeleUtil.log("req: " + jsonReq);
        pip.asyncRequest(pip.getApi().queryModuleInfo(jsonReq), new RspCall(ModuleInfo[].class) {
            @Override
            public void onReturn(Object rsp) {
                handleResponse((RealRsp<ModuleInfo[]>) rsp);
            }

            @Override
            public void onError(Throwable err) {
                EventLogger.getInstance().logEvent(new SeeleRequestFail(err.getMessage()));
            }

            public void handleResponse(RealRsp<ModuleInfo[]> rsp) {
                if (rsp.data.length > 0) {
                    try {
                        Observable.fromArray(rsp.data)
                            .subscribeOn(Schedulers.io())
                            .map(new Function<ModuleInfo, ModuleInfo>() {
                                @Override
                                public ModuleInfo apply(ModuleInfo moduleInfo) throws Exception {
                                    // add local apk path;
                                    return setLocalPath(moduleInfo);
                                }
                            }).subscribe(new Consumer<ModuleInfo>() {
                            @Override
                            public void accept(ModuleInfo moduleInfo) throws Exception {
                                // 处理Moduleinfo
                                SeeleUtil.log("rsp: " + moduleInfo.toString());
                                handleModuleInfo(moduleInfo);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventLogger.getInstance().logEvent(new SeeleRequestSuccess(rsp.data.length));
            }
        });
    }

    private void handleModuleInfo(ModuleInfo moduleInfo) {
        ModuleInfo query = moduleInfoSource.getModuleInfo(moduleInfo.module_md5);
        if (query == null) {
            moduleInfoSource.insert(moduleInfo);
            startDownload(moduleInfo);
        } else {
            if (isDownloaded(query)) {
                moduleInfoSource.update(query.module_md5, 1);
                SeeleUtil.log(moduleInfo.module_id + " " + moduleInfo.module_version + " isDownloaded");
            } else {
                startDownload(query);
            }
        }
    }

    private boolean isDownloaded(ModuleInfo moduleInfo) {
        File file = new File(moduleInfo.localPath);
        if (file.exists() && file.length() >= moduleInfo.module_size) {
            if (SeeleUtil.checkMd5(file, moduleInfo.module_md5)) {
                return true;
            }
            file.delete();
        }
        return false;
    }

    private ModuleInfo setLocalPath(ModuleInfo moduleInfo) {
        moduleInfo.localPath = appContext.getApplicationContext().getCacheDir()
            + "/" + moduleInfo.module_md5 + ".apk";
        return moduleInfo;
    }

    private void startDownload(final ModuleInfo moduleInfo) {
        SeeleUtil.log(moduleInfo.module_id + " " + moduleInfo.module_version + " startDownload");
        String url = moduleInfo.url;

        downloadUtils.download(url, moduleInfo.localPath, new Observer() {

            @Override
            public void onSubscribe(Disposable disposable) {
                SeeleDownloader.this.disposables.add(disposable);
            }

            @Override
            public void onNext(Object o) {
                Log.i(tag, "onNext(Object o)" + o.getClass().getName());
                SeeleUtil.log(moduleInfo.module_id + " " + moduleInfo.module_version + " onNext " + o.getClass().getName());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.i(tag, "onError(Throwable e) " + e.getMessage());
                EventLogger.getInstance().logEvent(new SeeleDownloadFail(moduleInfo.module_id, moduleInfo.module_version, e.getMessage()));
                SeeleUtil.log(moduleInfo.module_id + " " + moduleInfo.module_version + " onError");
            }

            @Override
            public void onComplete() {
                File file = new File(moduleInfo.localPath);
                if (file.exists() && SeeleUtil.checkMd5(file, moduleInfo.module_md5)) {
                    moduleInfoSource.update(moduleInfo.module_md5, 1);
                    SeeleUtil.log(moduleInfo.module_id + " " + moduleInfo.module_version + " download success");
                    Log.i(tag, "onComplete()");
                    EventLogger.getInstance().logEvent(new SeeleDownloadSuccess(moduleInfo.module_id, moduleInfo.module_version));

                } else {
                    EventLogger.getInstance().logEvent(new SeeleDownloadFail(moduleInfo.module_id, moduleInfo.module_version, "file error"));
                    file.delete();
                    SeeleUtil.log(moduleInfo.module_id + " " + moduleInfo.module_version + " download fail md5 error");
                }

            }
        });
    }

    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        disposables.clear();
    }
}
