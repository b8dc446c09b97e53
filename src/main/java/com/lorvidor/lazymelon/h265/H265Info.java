/*
 * Gathers a snapshot of device and app details for Gson serialization under the shown JSON keys:
 * model, OS release (stored in both OsVer and vos), incremental build, brand, device id, package
 * name, and the AVC and HEVC info lists from DeviceUtil. The Build fields are filled when the
 * fields are initialised, and the constructor then fetches the rest. Each fetch has its own try
 * block, so one failing lookup leaves only that field null while the others are still filled.
 */
package com.lorvidor.lazymelon.h265;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.util.DeviceUtil;

import java.util.List;

public class H265Info {

    @SerializedName("Model")
    public String Model = Build.MODEL;
    @SerializedName("OsVer")
    public String OsVer = Build.VERSION.RELEASE;
    @SerializedName("RomInfo")
    public String RomInfo = Build.VERSION.INCREMENTAL;
    @SerializedName("brand")
    public String brand = Build.BRAND;
    @SerializedName("vos")
    public String vos = Build.VERSION.RELEASE;
    @SerializedName("DeviceId")
    public String DeviceId;

    @SerializedName("PkgName")
    public String PkgName;
    @SerializedName("AvcInfo")
    public List<String> AvcInfo;
    @SerializedName("HevcInfo")
    public List<String> HevcInfo;

    public H265Info() {
        try {
            DeviceId = DeviceUtil.getDeviceId(AppContextHolder.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PkgName = AppContextHolder.getAppContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AvcInfo = DeviceUtil.getAvcInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            HevcInfo = DeviceUtil.getHevcInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
