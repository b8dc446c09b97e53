package com.lorvidor.lazymelon.seele;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.param.log.SeeleInstallFail;
import com.lorvidor.lazymelon.param.log.SeeleInstallSuccess;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.lib.db.room.ModuleInfoSource;
import com.zalretor.android.lib.db.room.persistence.ModuleInfo;
import com.zalretor.android.lib.db.room.util.Injection;
import com.zalretor.android.seele.install.PluginInfo;
import com.zalretor.android.seele.proxy.BundleClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SeeleInstaller {

    private static SeeleInstaller instance = new SeeleInstaller();

    private SeeleInstaller() {

    }

    public static SeeleInstaller getInstance() {
        return instance;
    }

    int vAppCode;
    ModuleInfoSource moduleInfoSource;
    Map<String, InstalledModule> installedModules = new HashMap<>();
    Context context;

    private String tag = "SeeleInstaller";

    public void init(Context context) {
        SeeleUtil.log(" install init========>");
        if (moduleInfoSource == null) {
            moduleInfoSource = Injection.provideModuleInfoSource(
                    context.getApplicationContext());
            vAppCode = SeeleUtil.getVApp(context);
            this.context = context;
        }
    }

    public void installDefaultModule() {
        if (ClientConfig.getModuleUpdateVersion(context, SeeleUtil.wrapperPackage) == 1) {
            installModule(SeeleUtil.wrapperPackage);
        }
    }

    private void installModule(final String moduleId) {
        if (vAppCode > 0) {
            final ModuleInfo moduleInfo = moduleInfoSource.getModuleInfoFromModuleId(moduleId, vAppCode);
            if (moduleInfo != null) {
                File file = new File(moduleInfo.localPath);
                if (file.exists() && SeeleUtil.checkMd5(file, moduleInfo.module_md5)) {
                    SeeleUtil.log(moduleInfo.module_id + " " + moduleInfo.module_version + " 校验成功");
                    Observable.just(file)
                            .observeOn(Schedulers.io())
                            .map(new Function<File, PackageInfo>() {
                                @Override
                                public PackageInfo apply(File apkFile) throws Exception {

                                    PackageInfo packageInfo = SeeleUtil.getPackageInfo(apkFile);

                                    PluginInfo pluginInfo = new PluginInfo();
                                    pluginInfo.apkPath = apkFile.getAbsolutePath();

                                    if (BundleClient.getInstance().sendBundle(pluginInfo)) {
                                        Log.d(tag, packageInfo.packageName + " installed");
                                        SeeleUtil.log(moduleInfo.module_id + " " + moduleInfo.module_version + " 安装成功");
                                        return packageInfo;
                                    } else {
                                        throw new RuntimeException("install false");
                                    }
                                }
                            }).subscribe(new Observer<PackageInfo>() {

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(PackageInfo packageInfo) {
                            installedModules.put(moduleId, new InstalledModule(packageInfo, moduleInfo));
                        }

                        @Override
                        public void onError(Throwable e) {
                            EventLogger.getInstance().logEvent(new SeeleInstallFail(moduleInfo.module_id, moduleInfo.module_version, e.getMessage()));
                        }

                        @Override
                        public void onComplete() {
                            EventLogger.getInstance().logEvent(new SeeleInstallSuccess(moduleInfo.module_id, moduleInfo.module_version));
                        }
                    });
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    EventLogger.getInstance().logEvent(new SeeleInstallFail(moduleInfo.module_id, moduleInfo.module_version, "file error"));
                }
            }
        }
    }
}
