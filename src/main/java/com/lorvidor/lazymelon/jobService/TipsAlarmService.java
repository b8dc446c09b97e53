/*
 * Started service used on devices before Lollipop: the alarm receiver in TipsSchedule starts it,
 * and each start shows a left-corner badge with a number from 1 to 5 and then stops the service.
 */
package com.lorvidor.lazymelon.jobService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.StatsUtil;

public class TipsAlarmService extends Service {

    private String TAG = "TipsAlarmService";

    public TipsAlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "TipsAlarmService onCreate()");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "TipsAlarmService onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "TipsAlarmService onStartCommand()");
        try {
            Log.i("red_sheep","j");
            // The time modulo 5 is 0 to 4, so next is 1 to 5; for example, a millisecond time
            // ending in 7 gives 2 + 1 = 3.
            int next = (int) ((System.currentTimeMillis() % 5) + 1);
            StatsUtil.showLeftCornerMark(next, EMConstant.LeftCornerMarkShowSource.auto);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stopping by startId ends the service only if no newer start has arrived, and
        // START_NOT_STICKY keeps the system from recreating it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
