/*
 * Static device checks: a de-duplicated list of sensor-name prefixes, whether a debugger is
 * attached or the app is debuggable, and whether a monkey test is running. The checks return 1/0
 * flags or lists rather than throwing, except javaDebug, which does not catch. The native
 * declarations have no Java body.
 */
package com.lorvidor.lazymelon.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Debug;

import com.lorvidor.lazymelon.b.FeatureFlags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DeviceDetector {

    /**
     * Keeps the first word of each sensor name once and skips words that contain, or are contained
     * in, one already kept. For example, "BMI160 Accelerometer" and "BMI160 Gyroscope" yield
     * "BMI160" once, and a later "BMI" is skipped. An exception returns the list as built so far.
     */
    public static List<String> getSensors(Context context) {
        List<String> sensors = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
            if (sensorList != null && sensorList.size() > 0) {
                for (Sensor sensor : sensorList) {
                    String name = sensor.getName();
                    // A name made only of whitespace splits to an empty array and is skipped by
                    // the length check.
                    String[] filter = name.split("\\s");
                    if (filter.length == 0 || names.contains(filter[0])) {
                        continue;
                    }
                    names.add(filter[0]);

                    boolean ignore = false;
                    for (int i = 0; i < sensors.size(); ++i) {
                        if (sensors.get(i).contains(filter[0]) || filter[0].contains(sensors.get(i))) {
                            ignore = true;
                            break;
                        }
                    }
                    if (!ignore) {
                        sensors.add(filter[0]);
                        boolean enabled = FeatureFlags.parseFlag;
                    }
                }
            }
        } catch (Exception e) {

        }
        return sensors;
    }

    /**
     * Returns 1 when a debugger is attached or the app carries FLAG_DEBUGGABLE, otherwise 0.
     */
    public static int javaDebug(Context context) {
        if (Debug.isDebuggerConnected()) {
            return 1;
        }
        if ((context.getApplicationInfo() != null) && ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            return 1;
        }
        return 0;
    }

    public static int checkMonkey(Context context) {
        int res = 0;
        try {
            // isUserAMonkey reports a running UI-test monkey; an exception leaves the result at 0.
            res = ActivityManager.isUserAMonkey() ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Native methods are bound through JNI, and calling one before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native String a();

    public static native String checkD(int context, String[] signature_base64);

    public static native boolean f();

    public static native String getDescription();

    public static native String getFile();

    public static native String getFingerprint();

    public static native int getMask();

    public static native String getS();

    public static native byte[] getT();

    public static native int isR();

    public static native String getMapsFile();
}
