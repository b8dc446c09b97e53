package com.lorvidor.lazymelon.seele;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.text.TextUtils;
import android.util.Log;

import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.param.AppData;

import hook.framework.pm.PackageParserHelper;

import java.io.File;

public class SeeleUtil {

    public static String wrapperPackage = "com.zalretor.android.ugc.wrapper";

    public static int moduleVersion = 1;

    public static String mainActivityName = "com.zalretor.android.ugc.wrapper.MainActivity";

    public enum ModuleType {
        UGC,
    }

    public static PackageInfo getPackageInfo(final File source) {
        final PackageParser.Package pkg = PackageParserHelper.parsePackage(
            PackageParserHelper.newPackageParser(source.getAbsolutePath()), source, 0);

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg.packageName;
        packageInfo.versionCode = pkg.mVersionCode;
        packageInfo.versionName = pkg.mVersionName;
        return packageInfo;
    }

    public static boolean checkMd5(File file, String md5) {
        String md5File = FileUtils.computeFileMd5(file);
        return md5.equals(md5File);
    }

    public static void log(String msg) {
        Log.d("seele_log", msg);
    }

    public static int getVApp(Context context) {
        String vApp = AppData.getInstance(context).getvApp();
        if (!TextUtils.isEmpty(vApp)) {
            return Integer.parseInt(vApp);
        }
        return 0;
    }
}
