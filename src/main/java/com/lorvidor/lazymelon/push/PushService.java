/*
 * A sticky Android service that, when created on API 21 or later, submits UHJobService.scheduleJob
 * to UiThreadPool with the service as argument. Binding is refused by returning null.
 */
package com.lorvidor.lazymelon.push;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.push.alive.UHJobService;

public class PushService extends Service {

    @Override
    public void onCreate() {
        Log.e("PushService", "PushService onCreate");
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT < 18) {
                int sdkInt = Build.VERSION.SDK_INT;
            } else {
                int sdkInt = Build.VERSION.SDK_INT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below API 21, creating the service schedules no job.
        if(Build.VERSION.SDK_INT >= 21) {
            UiThreadPool.getInstance().execute(() -> PushService.this.startJob());
        }
    }

    private void startJob() {
        UHJobService.scheduleJob(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after killing it, calling
        // onStartCommand again with a null intent if no start is pending.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
