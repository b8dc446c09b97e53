package com.lorvidor.lazymelon.seele;

import android.content.pm.PackageInfo;

import com.zalretor.android.lib.db.room.persistence.ModuleInfo;

public class InstalledModule {

    PackageInfo packageInfo;
    ModuleInfo moduleInfo;

    public InstalledModule(PackageInfo packageInfo, ModuleInfo moduleInfo) {
        this.packageInfo = packageInfo;
        this.moduleInfo = moduleInfo;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }
}
