/*
 * Samples the gyroscope for up to five seconds around a named scene and sends the readings, plus
 * the last tap from ChoclizTouchDelegate, through a YiAnalyzer on UiThreadPool. startCollect
 * registers the listener and schedules message 0. stopCollect or that message uploads, unregisters
 * and clears the lists. If the device has no gyroscope, it uploads at once with empty lists. The
 * static doReport turns a finished Yii into a DeviceEnvInfo and posts it, retrying on error.
 */
package com.zalretor.android.lib.analysis.analyzer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lahm.library.f;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.network.app.DeviceEnvInfo;
import com.zalretor.android.chocliz.view.ChoclizTouchDelegate;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

public class SensorCollector implements WeakHandler.WeakMessageListener {
    private static final String TAG = SensorCollector.class.getSimpleName();

    private static SensorCollector sSensorCollector;
    private WeakHandler mHandler = new WeakHandler(this);

    // 运动传感器
    SensorEventListener mSensorListener;
    // 运动传感器
    private SensorManager mSensorManager;
    // 运动传感器
    private Sensor mSensor;


    public List<Float> mX = new ArrayList<>();
    public List<Float> mY = new ArrayList<>();
    public List<Float> mZ = new ArrayList<>();

    private long mCurrentTime;

    /**
     * Static list filled once, in the constructor, with the name of every sensor that has a
     * non-empty name.
     */
    private static List<String> mSensorList = new ArrayList<String>();

    private AtomicBoolean mIsCollecting = new AtomicBoolean();
    private String mLastScene;

    private SensorCollector(Context context) {
        try {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // With no gyroscope this is null, and startCollect then takes the immediate-upload
            // path.
            mSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_GYROSCOPE);

            if (mSensorManager != null) {
                List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ALL);

                if (list != null) {
                    for (Sensor sensor : list) {
                        if (sensor != null && !TextUtils.isEmpty(sensor.getName())) {
                            mSensorList.add(sensor.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.values != null && event.values.length >= 3) {
                    // Throttle: mCurrentTime is set at start and after each kept sample. Events
                    // 100 ms later are dropped, and one at 200 ms is kept and resets the clock.
                    if (System.currentTimeMillis() - mCurrentTime <= 150) {
                        return;
                    }

                    // The first six samples are kept even when near zero. From the seventh on, a
                    // reading with all three axes within ±0.01 is dropped.
                    if (mX.size() > 5 && !canPut(event.values[0], event.values[1], event.values[2])) {
                        return;
                    }

                    // trans rounds to two decimals, e.g. 0.12345 → round(12.345)=12 → 0.12.
                    mX.add(trans(event.values[0]));
                    mY.add(trans(event.values[1]));
                    mZ.add(trans(event.values[2]));
                    mCurrentTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    private synchronized void clearData() {
        mX.clear();
        mY.clear();
        mZ.clear();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance.
     */
    public static SensorCollector getInstance(Context context) {
        synchronized (SensorCollector.class) {
            if (sSensorCollector == null) {
                sSensorCollector = new SensorCollector(context);
            }
        }
        return sSensorCollector;
    }

    /**
     * Sends whatever is currently in mX, mY and mZ without touching the sensor.
     */
    public synchronized void startCollectImmediate(String scene) {
        upload(scene);
    }

    public synchronized void startCollect(Context context, String scene) {
        if (mSensorManager == null || mSensor == null) {
            upload(scene);
            return;
        }
        try {
            // Flushes a collection still running under the previous scene before the new one
            // starts, so each scene is sent separately.
            stopCollect(context);
            mLastScene = scene;
            mIsCollecting.set(true);
            mCurrentTime = System.currentTimeMillis();
            mSensorManager.registerListener(mSensorListener, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            // Message 0 after 5000 ms ends the collection in handleWeakMessage if stopCollect
            // hasn't already run.
            mHandler.sendEmptyMessageDelayed(0, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopCollect(Context context) {
        try {
            // The pending timeout is cancelled even when nothing is collecting.
            mHandler.removeMessages(0);

            if (!mIsCollecting.get()) {
                return;
            }
            upload(mLastScene);

            if (mSensorManager != null) {
                mSensorManager.unregisterListener(mSensorListener);
            }

            mIsCollecting.set(false);


            clearData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleWeakMessage(Message msg) {
        // The timeout path unregisters, uploads and clears mX, mY and mZ, as stopCollect does.
        if (msg.what == 0 && mIsCollecting.get()) {
            mSensorManager.unregisterListener(mSensorListener);
            upload(mLastScene);
            mIsCollecting.set(false);
            clearData();
        }
    }

    /**
     * The debug flag becomes 1 or 0. Tap coordinates and times are attached only once a tap has
     * finished, i.e. lastUpTime is above 0.
     */
    private synchronized void upload(String scene) {
        int debug = f.a().d() ? 1:0;
        YiAnalyzer.Yii yii = new YiAnalyzer.Yii(debug, scene, mX, mY, mZ);
        if (ChoclizTouchDelegate.lastUpTime > 0) {
            yii.setEvent(ChoclizTouchDelegate.lastTapX, ChoclizTouchDelegate.lastTapY, ChoclizTouchDelegate.lastDownTime, ChoclizTouchDelegate.lastUpTime);
        }
        UiThreadPool.getInstance().execute(new YiAnalyzer(yii));
    }

    public static void doReport(YiAnalyzer.Yii yii) {
        DeviceEnvInfo report = new DeviceEnvInfo();

        report.adbd = yii.adbd;
        report.xposed = yii.xposed;
        report.proxy = yii.proxy;
        // Pairs of checks are joined with |, so either source alone marks the flag; virtual
        // combines four checks the same way.
        report.root = yii.root | yii.cppRoot;

        report.emulator = yii.emulator;
        report.process_uid = yii.processUid;
        report.sim = yii.simCard;
        report.vpn = yii.vpn;
        report.signature = yii.signature;
        report.debug = yii.debugJAVA | yii.debugTrace;
        report.virtual = yii.privatePath | yii.originApk | yii.sameUid
                | yii.multiPackageName;

        report.android_id = yii.android_id;
        report.runningApp = "";

        // Comma join, e.g. ["a","b","c"] gives "a,b,c". A null or empty list leaves runningApp as
        // "".
        if (yii.runningApp != null && yii.runningApp.size() > 0) {
            for (int i = 0; i < yii.runningApp.size() - 1; i++) {
                report.runningApp += yii.runningApp.get(i) + ",";
            }
            report.runningApp += yii.runningApp.get(yii.runningApp.size() - 1);
        }

        String sensorList = "";
        // A null or empty sensor list leaves report.sensorList unassigned.
        if (yii.sensorList != null && yii.sensorList.size() > 0) {
            for (int i = 0; i < yii.sensorList.size() - 1; i++) {
                sensorList += yii.sensorList.get(i) + ",";
            }
            report.sensorList = sensorList + yii.sensorList.get(yii.sensorList.size() - 1);
        }

        report.mapsFile = yii.mapsFile;
        report.mask = yii.mask;

        String data = new Gson().toJson(report);
        Call call = MainApplication.getInstance().getNetClient().getApi().uploadDeviceReport(data);

        RspCall cb = new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> data) {
                SharedPreferences pref = MainApplication.getInstance().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
                // Success records device_send_report = 1 in the "SETTING" preferences.
                pref.edit().putInt("device_send_report",1).apply();
            }

            @Override
            public void onError(Throwable error) {
                // retry on the main thread with a growing delay, at most 20 times
                if (retryCount < 20) {
                    retryCount++;
                    Handler hander = new Handler(Looper.getMainLooper());
                    RspCall cb = this;
                    // The delay is retryCount × 1000 ms up to 4000: the first retry waits 1000 ms,
                    // the fourth 4000 ms, and the fifth onward also 4000 ms. call.clone() is
                    // needed because a Retrofit Call can be executed only once.
                    hander.postDelayed(() -> MainApplication.getInstance().getNetClient().enqueue(call.clone(), cb), retryCount > 4?4000:retryCount * 1000);
                }
            }
        };
        MainApplication.getInstance().getNetClient().enqueue(call, cb);
    }

    /**
     * Static and never reset here, so the 20 retries are shared by every doReport call in the
     * process.
     */
    private static int retryCount;
    private static boolean reportedError;

    private float trans(float origin) {
        return Math.round(origin * 100) / (float) 100 ;
    }

    /**
     * Rejects a reading only when all three axes are within ±0.01 at once.
     */
    private boolean canPut(float x, float y, float z) {
        return !((Math.abs(x) <= 0.01f)
                && (Math.abs(y) <= 0.01f)
                && (Math.abs(z) <= 0.01f));
    }
}
