package com.zalretor.android.lib.analysis.analyzer;

import android.content.Context;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.zalretor.android.lib.analysis.Detector;
import com.zalretor.android.lib.analysis.YiEvent;

import java.util.Arrays;
import java.util.List;

/**
 * Runs the device detectors over one record of sensor samples, then sends it as a YiEvent; while
 * the device report was never accepted ("device_send_report" 0 in "SETTING", as the splash
 * screen reads it) the record also goes out as that report.
 */
public class YiAnalyzer implements Runnable {
    private final Yii yii;

    public YiAnalyzer(Yii yii) {
        this.yii = yii;
    }

    @Override
    public void run() {
        List<Detector<Yii>> detectors = Arrays.asList(new SystemDetector(), new BatteryDetector(), new WifiDetector());
        for (Detector<Yii> detector : detectors) {
            try {
                detector.onDetect(yii);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        EventDispatcher.getInstance().dispatch(new YiEvent(yii));
        if (MainApplication.getInstance().getSharedPreferences("SETTING", Context.MODE_PRIVATE)
                .getInt("device_send_report", 0) == 0) {
            SensorCollector.doReport(yii);
        }
    }

    /**
     * One detection record: the gyroscope samples of a scene, the last touch, and what the
     * detectors found.
     */
    public static class Yii {
        public int debug;
        public String scene;
        public List<Float> x;
        public List<Float> y;
        public List<Float> z;
        public float touchX;
        public float touchY;
        public long downTime;
        public long upTime;

        public int root;
        public int adbd;
        public int emulator;
        public int signature;
        public int vpn;
        public int simCard;
        public int processUid;
        public int multiPackageName;
        public int sameUid;
        public int originApk;
        public int privatePath;
        public int accessibilityService;
        public int debugJAVA;
        public int debugTrace;
        public int virtualApp;
        public int xposed;
        public String carrier;
        public int cpuRate;
        public String cpuInfo;
        public long totalRam;
        public long systemUp;
        public long lockScreenTime;
        public int cellId;
        public List<Integer> cellList;
        public List<String> ssidList;
        public List<String> bssidList;
        public String android_id;
        public long sdcardTotal;
        public long sdardAvailable;
        public List<String> runningApp;
        public String ssid;
        public String bssid;
        public String wifiMac;
        public String wifiIp;
        public String mapsFile;
        public int mask;
        public String dirFile;
        public int cppRoot;
        public String fingerPrint;
        public String desc;
        public List<String> sensorList;
        public int monkey;
        public int screenWidth;
        public int screenHeight;
        public double lat;
        public double lng;
        public int battery_level;
        public int battery_status;
        public String proxy;
        public String macAddr;

        public Yii(int debug, String scene, List<Float> x, List<Float> y, List<Float> z) {
            this.debug = debug;
            this.scene = scene;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public void setEvent(float touchX, float touchY, long downTime, long upTime) {
            this.touchX = touchX;
            this.touchY = touchY;
            this.downTime = downTime;
            this.upTime = upTime;
        }
    }
}
