package com.lorvidor.lazymelon.param;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.jarvis.BuildConfig;

/**
 * The app's own facts, read once from the package; EventLogger copies these fields into every log
 * body.
 */
public class AppData {
    private static AppData instance;

    @SerializedName("v_app")
    private String vApp;
    @SerializedName("v_name")
    private String vName;
    @SerializedName("app_name")
    private String appName;
    @SerializedName("package")
    private String pName;
    @SerializedName("pcid")
    private String pcId;
    @SerializedName("pcid_origin")
    private String originPcId;
    @SerializedName("session_id")
    private String sessionId;

    private AppData(Context context) {
        pName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pName, 0);
            vApp = String.valueOf(info.versionCode);
            vName = info.versionName;
            appName = String.valueOf(info.applicationInfo.loadLabel(pm));
        } catch (Exception e) {
            vApp = String.valueOf(BuildConfig.VERSION_CODE);
            vName = BuildConfig.VERSION_NAME;
            appName = "";
        }
        pcId = BuildConfig.FLAVOR;
        originPcId = BuildConfig.FLAVOR;
    }

    public static synchronized AppData getInstance(Context context) {
        if (instance == null) {
            instance = new AppData(context.getApplicationContext());
        }
        return instance;
    }

    public String getvApp() {
        return vApp;
    }

    public String getvName() {
        return vName;
    }

    public String getAppName() {
        return appName;
    }

    public String getpName() {
        return pName;
    }

    public String getPcId() {
        return pcId;
    }

    public String getOriginPcId() {
        return originPcId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
