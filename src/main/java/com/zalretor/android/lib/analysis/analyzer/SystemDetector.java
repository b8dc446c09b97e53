package com.zalretor.android.lib.analysis.analyzer;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lahm.library.a_2;
import com.lahm.library.c;
import com.lahm.library.d;
import com.lahm.library.e;
import com.lahm.library.f;
import com.lahm.library.g;
import com.lahm.library.h;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.device.DeviceDetector;
import com.lorvidor.lazymelon.mvp.home.HomePresenter;
import com.lorvidor.lazymelon.util.DeviceEnvironment;
import com.lorvidor.lazymelon.util.ScreenSizeUtils;
import com.zalretor.android.lib.analysis.Detector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 系统信息监测
 */
public class SystemDetector implements Detector<YiAnalyzer.Yii> {
    private static List<String> sApkList;
    static boolean sApkAllUploaded;
    public static final int DEVICEINFO_UNKNOWN = -1;

    private static List<ScanResult> mScanResults;
    private static WifiManager wifi;

    private static BroadcastReceiver wifi_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("android.net.wifi.SCAN_RESULTS")) {
                    UiThreadPool.getInstance().execute(() -> {
                        mScanResults = wifi.getScanResults();
                        int n = mScanResults.size();
                        for (int i = 0; i < n; ++i) {
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onDetect(YiAnalyzer.Yii yii) {
        yii.root = f.a().c() ? 1 : 0;
        yii.adbd = DeviceEnvironment.isAdbEnabled(AppContextHolder.getAppContext());
        yii.emulator = e.a().a(AppContextHolder.getAppContext(), new d() {
            @Override
            public void findEmulator(String params) {
                if (!TextUtils.isEmpty(params)) {
                    if (!TextUtils.isEmpty(params)) {

                    }
                }
            }
        }) ? 1 : 0;
        yii.signature = DeviceEnvironment.checkDeviceIntegrity();
        yii.vpn = DeviceEnvironment.isVpnActive(AppContextHolder.getAppContext()) ? 1 : 0;
        yii.simCard = DeviceEnvironment.isSimReady(AppContextHolder.getAppContext()) ? 1 : 0;
        yii.processUid = DeviceEnvironment.getAppUid(AppContextHolder.getAppContext());
        yii.multiPackageName = g.a().a(new h() {
            @Override
            public void findSuspect() {

            }
        }) ? 1 : 0;
        yii.sameUid = g.a().b(new h() {
            @Override
            public void findSuspect() {

            }
        }) ? 1 : 0;
        yii.originApk = g.a().b(AppContextHolder.getAppContext(), new h() {
            @Override
            public void findSuspect() {

            }
        }) ? 1 : 0;
        yii.privatePath = g.a().a(AppContextHolder.getAppContext(), new h() {
            @Override
            public void findSuspect() {

            }
        }) ? 1 : 0;
        yii.accessibilityService = a_2.a().a(AppContextHolder.getAppContext(), AppContextHolder.getAppContext().getPackageName()) ? 1 : 0;
        yii.debugJAVA = c.a(AppContextHolder.getAppContext()) ? 1 : 0;
        if (yii.debugJAVA < 1) {
            yii.debugJAVA = DeviceDetector.javaDebug(AppContextHolder.getAppContext());
        }
        yii.debugTrace = c.a() ? 1 : 0;
        yii.virtualApp = c.a("", null) ? 1 : 0;
        yii.carrier = getCarrier(AppContextHolder.getAppContext());
        yii.cpuRate = getCpuRate();
        yii.cpuInfo = getCPUInfo();
        yii.totalRam = getTotalRam(AppContextHolder.getAppContext());
        yii.systemUp = getSystemUp();
        yii.lockScreenTime = getAutoLockScreenTime(AppContextHolder.getAppContext());
        yii.cellId = getCellId(AppContextHolder.getAppContext());
        yii.cellList = getCellIdList(AppContextHolder.getAppContext());
        try {
            if (mScanResults != null && mScanResults.size() > 0) {
                yii.ssidList = new ArrayList<>();
                yii.bssidList = new ArrayList<>();
                int n = 0;
                int max = 10;
                for (ScanResult result : mScanResults) {
                    if (n < max) {
                        yii.ssidList.add(result.SSID);
                        yii.bssidList.add(result.BSSID);
                        n += 1;
                    }else break;
                }
            }
        }catch (Exception e){e.printStackTrace();}
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(AppContextHolder.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){e.printStackTrace();}
        yii.android_id = android_id;
        yii.sdcardTotal = getSDTotalSize(AppContextHolder.getAppContext());
        yii.sdardAvailable = getSDAvailableSize(AppContextHolder.getAppContext());
        yii.runningApp = getRunningAppList(AppContextHolder.getAppContext());
        yii.ssid = getWifiSSID(AppContextHolder.getAppContext());
        yii.bssid = getWifiBSSID(AppContextHolder.getAppContext());
        yii.wifiMac = getWifiMac(AppContextHolder.getAppContext());
        yii.wifiIp = getWifiIp(AppContextHolder.getAppContext());
        yii.mapsFile = DeviceDetector.getMapsFile();
        yii.mask = DeviceDetector.getMask();
        yii.dirFile = DeviceDetector.getFile();
        yii.cppRoot = DeviceDetector.isR();
        yii.fingerPrint = DeviceDetector.getFingerprint();
        yii.desc = DeviceDetector.getDescription();
        yii.sensorList = DeviceDetector.getSensors(AppContextHolder.getAppContext());
        yii.monkey = DeviceDetector.checkMonkey(AppContextHolder.getAppContext());
        yii.screenWidth = ScreenSizeUtils.getScreenWidth(MainApplication.getInstance());
        yii.screenHeight = ScreenSizeUtils.getScreenHeight(MainApplication.getInstance());

        yii.lat = HomePresenter.latitude;
        yii.lng = HomePresenter.longitude;
    }

    public static String getIMEI(Context mContext) {
        String IMEI = "";
        try {
            IMEI = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IMEI;
    }


    public static String getIMSI(Context mContext) {
        String IMSI = "";
        try {
            IMSI = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IMSI;
    }

    public static String getICCID(Context mContext) {
        String ICCID = "";
        try {
            ICCID = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ICCID;
    }

    public static String getCPUInfo() {
        StringBuffer result = new StringBuffer();
        try {
            Pattern MODEL_PATTERN = Pattern.compile("");
            MODEL_PATTERN = Pattern.compile(":[ \\t]+pisces");
            result.append("");
            result.append(android.os.Build.CPU_ABI).append(" ");
            int count = 0;
            if (new File("/proc/cpuinfo").exists()) {
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(
                            new File("/proc/cpuinfo")));
                    String line;
                    while ((line = reader.readLine()) != null
                            && line.trim().length() >= 5 && ++count <= 9) {
                        if (!line.contains("processor")) {
                            line = line.replace('\t', ' ') + " ";
                            result.append(line);
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return androidId;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalRam(Context context) {
        long availMem = 0;
        try{
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                am.getMemoryInfo(memoryInfo);
                availMem = memoryInfo.totalMem;
            } else {
                long initial_memory = -1;
                try {
                    FileInputStream fileInputStream = new FileInputStream("/proc/meminfo");
                    try {
                        initial_memory = (long)parseFileForValue("MemTotal", fileInputStream);
                        initial_memory *= 1024;
                    } finally {
                        fileInputStream.close();
                    }
                } catch (IOException e) { }
                availMem = initial_memory;

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return availMem;
    }

    private static int parseFileForValue(String textToMatch, FileInputStream fileStream) {
        byte[] buffer = new byte[1024];
        try {
            int length = fileStream.read(buffer);
            for (int i = 0; i < length; i++) {
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;

                        if (buffer[j] != textToMatch.charAt(textIndex)) {
                            break;
                        }

                        if (textIndex == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {

        }
        return DEVICEINFO_UNKNOWN;
    }

    private static int extractValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                index++;
                while (index < buffer.length && Character.isDigit(buffer[index])) {
                    index++;
                }
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return DEVICEINFO_UNKNOWN;
    }

    public static String getOSAPI() {
        String osApi = "";
        try {
            osApi = Build.VERSION.RELEASE;
            if (osApi != null && osApi.length() > 10) {
                osApi = osApi.substring(0, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osApi;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static long getSystemUp() {
        return SystemClock.uptimeMillis();
    }

    public static long getAutoLockScreenTime(Context context) {
        long screenOffTime = 0;
        try{
            screenOffTime = Settings.Secure.getLong(context.getContentResolver(),
                    "lock_screen_lock_after_timeout", 5000);
        }catch(Exception e){
            e.printStackTrace();
        }
        return screenOffTime;
    }

    public static int getCellId(Context context) {
        int cellId = 0;
        try {
            TelephonyManager mTelNet = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelNet.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation location = (CdmaCellLocation) mTelNet.getCellLocation();
                cellId = location.getBaseStationId();
                int networkId = location.getNetworkId();
                int systemId = location.getSystemId();
            } else {
                GsmCellLocation location = (GsmCellLocation) mTelNet.getCellLocation();
                cellId = location.getCid();
                int lac = location.getLac();
            }
        } catch (Exception e) {
        }
        return cellId;
    }

    public static List<Integer> getCellIdList(Context context){
        List<Integer> list = new ArrayList<>();
        try {
            TelephonyManager mTelNet = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<NeighboringCellInfo> infoList = mTelNet.getNeighboringCellInfo();
            StringBuffer sb = new StringBuffer("" + infoList.size() + "\n");
            for (NeighboringCellInfo info : infoList) { // 根据邻区总数进行循环
                sb.append("" + info.getLac()); // 取出当前邻区的LAC
                sb.append("" + info.getCid()); // 取出当前邻区的CID
                sb.append("" + (info.getRssi() * 2 - 113) + "\n"); // 获取邻区基站信号强度
                list.add(info.getCid());
            }
        }catch (Exception e){e.printStackTrace();}
        return list;
    }

    public static String getCarrier(Context mContext) {
        String carrier = "";
        try{
            TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telManager.getNetworkOperatorName();
        }catch(Exception e){
        }
        return carrier;
    }

    public static int getCpuRate() {
        int cpuRate = 0;
        java.lang.Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1");
            reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() < 1) {
                    continue;
                }
                String[] percentParts = line.split("%");
                StringBuilder sb = new StringBuilder();
                sb.append("USER:" + percentParts[0] + "\n");
                String user = percentParts[0];
                String[] userParts = user.split("User");
                String sys = percentParts[1];
                String[] systemParts = sys.split("System");
                sb.append("CPU:" + userParts[1].trim() + " length:"
                        + userParts[1].trim().length() + "\n");
                sb.append(systemParts[1].trim() + " length:"
                        + systemParts[1].trim().length() + "\n");
                int user_usage = Integer.parseInt(userParts[1].trim());
                int system_usage = Integer.parseInt(systemParts[1].trim());
                cpuRate = user_usage + system_usage;
                break;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) { }
            if (process != null) {
                process.destroy();
            }
        }
        return cpuRate;
    }

    public static List<String> getInstallApkList(Context mContext) {
        if (sApkList != null) {
            return sApkList;
        }
        ArrayList<AppInfo> list = new ArrayList();
        try {
            PackageManager pm = mContext.getPackageManager();
            List packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = (PackageInfo) packageInfos.get(i);
                AppInfo tmpInfo = new AppInfo();
                tmpInfo.appName = packageInfo.applicationInfo.loadLabel(
                        mContext.getPackageManager()).toString();
                tmpInfo.packageName = packageInfo.packageName;
                tmpInfo.installTime = packageInfo.firstInstallTime;
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    list.add(tmpInfo);
                }
            }
            Collections.sort(list, new Comparator<AppInfo>() {
                public int compare(AppInfo e1, AppInfo e2) {
                    return Long.compare(e1.installTime, e2.installTime);
                }
            });
        } catch (Exception e) {
        }
        List apkList = new ArrayList();
        if (sApkList == null) {
            sApkList = new ArrayList();
        }
        AppInfo ele;
        for (Iterator<AppInfo> iterator = list.iterator(); ; apkList.add(ele.packageName)) {
            if (!iterator.hasNext()) {
                sApkAllUploaded = true;
                return apkList;
            }
            ele = iterator.next();
            if (sApkList.size() < 10) {
                sApkList.add(ele.packageName);
            }
            if (sApkAllUploaded && apkList.size() >= 10) {
                return apkList;
            }
        }
    }

    public static String getWifiSSID(Context context) {
        String ssid = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        } catch (Exception e) {
        }
        return ssid;
    }

    public static String getWifiMac(Context context) {
        String wifiMac = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifiMac = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }
        return wifiMac;
    }

    public static String getWifiBSSID(Context context) {
        String bssid = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            bssid = wifiInfo.getBSSID();
        } catch (Exception e) {
        }
        return bssid;
    }

    public static String getWifiIp(Context context) {
        String ipAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } catch (Exception e) {
        }
        return ipAddress;
    }

    public static List<ScanResult> getScanResults() {
        return mScanResults;
    }

    public static void scanWifiNetworks() {
        try {
            Context context = AppContextHolder.getAppContext();
            context.registerReceiver(wifi_receiver, new IntentFilter(
                    "android.net.wifi.SCAN_RESULTS"));
            wifi = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            wifi.startScan();
        } catch (Exception ex) {
        }
    }

    public static void unRegisterScanWifiNetworks() {
        try {
            Context context =
                    AppContextHolder.getAppContext();
            context.unregisterReceiver(wifi_receiver);
        } catch (Exception ex) {
        }
    }

    public static long getSDTotalSize(Context context) {
        long totalSize = 0;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalSize = blockSize * totalBlocks;
        } catch (Exception e) {
        }
        return totalSize;
    }

    public static long getSDAvailableSize(Context context) {
        long availableSize = 0;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availableSize = blockSize * availableBlocks;
        } catch (Exception e) {
        }
        return availableSize;
    }

    public static List<String> getRunningAppList(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for (int i = 0; i < procInfos.size(); i++) {
                if (
                        !procInfos.get(i).processName.startsWith(context.getPackageName()) &&
                                !procInfos.get(i).processName.startsWith("com.google") &&
                                !procInfos.get(i).processName.startsWith("com.android") &&
                                !procInfos.get(i).processName.startsWith("android.process") &&
                                !procInfos.get(i).processName.startsWith("system") &&
                                !procInfos.get(i).processName.equals("io.rong.push")
                ) {
                    list.add(procInfos.get(i).processName);
                    if (list.size() >= 10)
                        break;
                }
            }
        } catch (Exception ioe) {
        }
        return list;
    }

    public static class AppInfo {
        public String appName;
        public String packageName;
        public long installTime;

        public AppInfo() {
            appName = "";
            packageName = "";
            installTime = 0;
        }
    }

}
