package com.lorvidor.lazymelon.seele;

import android.content.ComponentName;
import android.content.Intent;

import com.zalretor.android.seele.proxy.ActivityClient;

public class SeeleLauncher {

    private static SeeleLauncher instance = new SeeleLauncher();

    private SeeleLauncher() {

    }

    public static SeeleLauncher getInstance() {
        return instance;
    }

    public Intent getLaunchIntent(SeeleUtil.ModuleType moduleType) {
        switch (moduleType) {
            case UGC:
                return createIntent(SeeleUtil.wrapperPackage, SeeleUtil.mainActivityName);
            default:
                return new Intent();

        }
    }

    private Intent createIntent(String moduleId, String activityName) {
        InstalledModule installedModule = SeeleInstaller.getInstance().installedModules.get(moduleId);
        if (installedModule != null && installedModule.getPackageInfo() != null) {
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(installedModule.getPackageInfo().packageName, activityName));
            intent.putExtra("version_code", installedModule.getModuleInfo().module_version);
            SeeleUtil.log(moduleId + " " + activityName + " 创建aty intent 成功！");
            return intent;
        } else {
            return null;
        }
    }

    public void launch(Intent intent) {
        ActivityClient.getInstance().startActivity(intent);
    }
}
