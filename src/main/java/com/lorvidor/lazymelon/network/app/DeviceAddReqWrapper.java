/*
 * Gathers device and app details once, in the constructor, from PackageManager, TelephonyManager,
 * the display metrics, Build constants and MainApplication, and keeps them in fields.
 * getDeviceAddReq copies those fields, plus a qaid supplied by the caller, into a new
 * DeviceAddReq. One wrapper can therefore build several requests that differ only in qaid. Nothing
 * is read again after construction, so values such as carrier or screen size are those at the
 * moment the wrapper was created.
 */
package com.lorvidor.lazymelon.network.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.jarvis.R;

@Deprecated
public class DeviceAddReqWrapper {

    private String appName;
    private Context context;
    /**
     * Both system handles are set in the constructor and used only there.
     */
    TelephonyManager telephonyManager;
    PackageManager pm;


    private String dpi;

    private String udid;

    private String mPackage;

    /**
     * Replaced by the application's channel name whenever that name is non-null.
     */
    private String pcid = "default";

    private String appVersion;
    private String imei;
    private int plat;

    private String manufacture;

    private String brand;

    private String model;

    //操作系统版本号
    private String osVersion;

    //运营商
    private String carrier;

    //分辨率
    private String resolution;

    private String density;


    /**
     * Suppresses the lint warning for the phone-state permission that getDeviceId needs; the call
     * itself sits in a try block, so a refused permission does not stop construction.
     */
    @SuppressLint("MissingPermission")
    public DeviceAddReqWrapper(Context context, String udid) {
        this.context = context;

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        pm = context.getPackageManager();
        //获取版本信息
        PackageInfo info = null;
        try {
            // Flag 0 asks for no extra package data, since only packageName and versionName are
            // read. On failure info stays null and the hard-coded fallbacks below are used.
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics fills dm in place with the width, height, density and densityDpi that are
        // read at the end of the constructor.
        windowManager.getDefaultDisplay().getMetrics(dm);

        this.udid = udid;

        appName = context.getResources().getString(R.string.app_name);

        if (info != null) {
            mPackage = info.packageName;
            appVersion = info.versionName;
        } else {
            mPackage = "com.zalretor.android.jarvis";
            appVersion = "3.1.6";
        }

        String channelName = MainApplication.getInstance().getChannelName();
        if (channelName != null) {
            pcid = channelName;
        }

        // Preset so that a thrown exception keeps "000"; a null returned by getDeviceId still
        // overwrites it with null.
        imei = "000";
        try {
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {

        }
        //平台
        //Android
        plat = 1;

        manufacture = Build.MANUFACTURER;

        brand = Build.BRAND;

        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        carrier = MainApplication.getInstance().getCarrierName();

        // Width comes first: a display 1080 pixels wide and 1920 high gives "1080x1920".
        resolution = String.format("%dx%d",
                dm.widthPixels,
                dm.heightPixels);

        density = Float.toString(dm.density);

        dpi = Integer.toString(dm.densityDpi);

    }

    /**
     * Builds a new request on each call; qaid is the only value not captured at construction.
     */
    public DeviceAddReq getDeviceAddReq(String qaid) {
        return new DeviceAddReq(udid, appName, mPackage, pcid, appVersion, imei, plat, manufacture, brand, model, osVersion, carrier, resolution, density, dpi, qaid);
    }


}
